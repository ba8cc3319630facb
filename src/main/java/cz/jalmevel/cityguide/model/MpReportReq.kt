/*
 * Request body that sends an id with its report under the JSON key "reporting".
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MpReportReq(
    @Json(name = "id") var id: Long?,
    @Json(name = "reporting") var rating: MpReportVal?
)
