package cz.jalmevel.et_kutils.model

import com.squareup.moshi.Json

/**
 * A name and a nullable list of Element entries, mapped by Moshi.
 */
data class Page(

        @Json(name="name")
        var name: String?,
        @Json(name="elements")
        var elements: List<Element>?
)
