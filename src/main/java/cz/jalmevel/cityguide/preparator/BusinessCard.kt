/*
 * Holds one place's contact and media details, mapped from JSON keys through Moshi annotations,
 * and renders them as a multi-line text block.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json
import java.io.Serializable

data class BusinessCard(
    @Json(name = "address")
    var address: String? = "",

    @Json(name = "email")
    var email: List<String>? = emptyList(),

    @Json(name = "latitude")
    var latitude: String? = "",

    @Json(name = "longitude")
    var longitude: String? = "",

    @Json(name = "name")
    var name: String? = "",

    @Json(name = "text")
    var text: String? = "",

    @Json(name = "phones")
    var phones: List<String>? = emptyList(),

    @Json(name = "www")
    var www: List<String>? = emptyList(),

    @Json(name = "image")
    var image: String? = "",

    @Json(name = "thumbnail")
    var thumbnail: String? = "",

    @Json(name = "icon")
    var icon: String? = ""
) : Serializable {

    override fun toString(): String {
        val builder = StringBuilder()
        // A null name, address or coordinate is appended as the text "null"; coordinates print as
        // e.g. "Main St (50.08,14.42)".
        builder.append(name)
            .append('\n')
            .append(address).append(" (")
            .append(latitude)
            .append(',')
            .append(longitude).append(')')
            .append('\n')
        // joinToString separates entries with ", ", so an empty list yields a blank line and a
        // null list yields "null".
        builder.append(phones?.joinToString())
            .append('\n')
        builder.append(email?.joinToString())
            .append('\n')
        builder.append(www?.joinToString())
            .append('\n')
        // The last three fields print one per line, with no trailing newline.
        builder.append(image)
            .append('\n')
            .append(thumbnail)
            .append('\n')
            .append(icon)

        return builder.toString()
    }

}
