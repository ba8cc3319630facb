/*
 * Serializable data holder for one event's mutable fields, with a random UUID string as the
 * default id; isAllSet checks which fields are required.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.ValidatorUtil
import java.io.Serializable
import java.util.Date
import java.util.UUID

data class Event(
        var title: String? = null,
        var desc: String= "",
        var lat: Double? = null,
        var lng: Double? = null,
        var category: String? = null,
        var imagePaths: ArrayList<String> = ArrayList(),
        var thumbnailPaths: ArrayList<String> = ArrayList(),
        var id: String = UUID.randomUUID().toString(),
        var phone: String? = null,
        var email: String? = null,
        var url: String? = null,
        var place: String? = null,
        var placeNote: String? = null,
        var hour: String?= null,
        var dateFrom: Date? = null,
        var dateTo: Date? = null
) : Serializable {
        /**
         * Requires a non-blank title and desc, non-null lat, lng, category, dateFrom and dateTo,
         * at least one image path, and a non-null email that passes ValidatorUtil; phone, url,
         * place, placeNote, hour and thumbnailPaths are not checked.
         */
        fun isAllSet(): Boolean {
            return (title?.isNotBlank() ?: false) &&
                    desc.isNotBlank() &&
                    lat != null &&
                    lng != null &&
                    category != null &&
                    imagePaths.isNotEmpty() &&
                    email != null &&
                    ValidatorUtil.isEmailValid(email!!) &&
                    dateFrom != null &&
                    dateTo != null
        }
}
