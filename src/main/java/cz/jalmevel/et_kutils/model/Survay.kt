package cz.jalmevel.et_kutils.model

import com.squareup.moshi.Json

/**
 * Top-level Moshi model pairing a locale string with a nullable list of Page entries.
 */
data class Survay(

        @Json(name="locale")
        var locale: String?,
        @Json(name="pages")
        var pages: List<Page>?
)
