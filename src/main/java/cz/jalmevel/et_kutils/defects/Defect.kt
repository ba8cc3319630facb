/*
 * Serializable record of one defect report, with location, category, image paths and comments;
 * each new instance gets a random UUID id, which copy() keeps.
 */
package cz.jalmevel.et_kutils.defects

import java.io.Serializable
import java.util.UUID

data class Defect(
    var title: String? = null,
    var desc: String = "",
    var subtitle: String = "",
    var address: String? = null,
    var email: String? = null,

    var lat: Double? = null,
    var lng: Double? = null,
    var time: String? = null,
    var mapId: String? = null,
    var category: String? = null,
    var imagePath: String? = null,
    var thumbnailPath: String? = null,
    var editable: Boolean = true,
    var comments: List<Comment>? = null,

    var id: String = UUID.randomUUID().toString()
) : Serializable {

    /**
     * True only when title is non-blank and lat, lng, time, category and imagePath are all set; a
     * title of only spaces gives false.
     */
    val isAllSet: Boolean
        get() = title?.isNotBlank() ?: false
                && lat != null
                && lng != null
                && time != null
                && category != null
                && imagePath != null
}
