/*
 * Mutable start and end date strings, mapped to snake_case JSON keys.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

data class EditorItemDate(
    @Json(name="end_date")
    var endDate: String? = null,
    @Json(name="start_date")
    var startDate: String? = null
)
