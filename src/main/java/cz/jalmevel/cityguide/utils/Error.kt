/*
 * Moshi-mapped error payload; title and msg stay null when their JSON keys are absent.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json

data class Error(
        @Json(name = "title") var title: String? = null,
        @Json(name = "msg") var msg: String? = null
)
