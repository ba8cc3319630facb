package cz.jalmevel.et_kutils.model

import com.squareup.moshi.Json

/**
 * Holds one element read by Moshi from same-named JSON keys; each field is nullable, so absent
 * keys leave null.
 */
data class Element(

        @Json(name="type")
        var type: Type?,
        @Json(name="name")
        var name: String?,
        @Json(name="commentText")
        var commentText: String?,
        @Json(name="choices")
        var choices: List<String>?,
        @Json(name="defaultValue")
        var defaultValue: Int?
)
