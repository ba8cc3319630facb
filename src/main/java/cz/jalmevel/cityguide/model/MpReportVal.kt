/*
 * Wraps one nullable description string as the report payload that MpReportReq carries.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MpReportVal(
    @Json(name = "description") var description: String?
)
