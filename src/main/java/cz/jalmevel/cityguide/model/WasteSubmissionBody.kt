/*
 * Envelope that reads a submission from the waste_submission key and defaults to null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class WasteSubmissionBody(
    @Json(name = "waste_submission") val submission: WasteSubmission? = null
)
