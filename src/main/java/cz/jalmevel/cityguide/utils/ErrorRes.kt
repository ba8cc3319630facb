/*
 * Wraps a JSON body whose "error" key holds an Error; if the key is absent, error is null.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json

data class ErrorRes(
        @Json(name = "error") val error: Error?
)
