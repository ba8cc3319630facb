/*
 * Places a required payload under the waste_submission key.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class WasteSubmissionReq(
    @Json(name = "waste_submission") val submission: WasteSubmissionPayload
)
