/*
 * Holds attribute data as read from JSON and converts it to an Attribute. An attached file's name
 * and URL take priority over the plain text and url fields.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.et_importer.data.type.StringPath
import java.io.Serializable

data class AttrEditor(
    @Json(name = "id")
    val id: Int? = null,

    @Json(name = "path")
    val path: String? = null,

    @Json(name = "text")
    val text: String? = null,

    @Json(name = "url")
    val url: String? = null,

    @Json(name = "value")
    val value: String? = null,

    @Json(name = "attribute_type")
    val attribute_type: Int? = null,

    @Json(name = "file")
    val file: FileObj? = null
) : Serializable {
    fun toAttribute(): Attribute {
        // A missing id becomes guid -2.
        val attr = Attribute(guid = id?.toLong() ?: -2)
        // A null or blank file name falls back to text. For example, file name "" with text "A"
        // gives "A".
        attr.text = if(file?.name.isNullOrBlank()) text else file?.name
        attr.value = value
        // ONLINE_IMAGE is stored as SLIDER_IMAGE. Every other type, including null, passes through
        // unchanged.
        attr.type = if(attribute_type == AttributeType.ONLINE_IMAGE.value) AttributeType.SLIDER_IMAGE.value else attribute_type
        attr.path = if(path != null) StringPath(path) else null
        // The URL follows the same rule as text: a blank or missing file URL falls back to url.
        attr.url = if(file?.url.isNullOrBlank()) url else file?.url
        return attr
    }
}
