/*
 * Pairs a reservation draft with the redirect URL to send in a create request.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCreateReq(
    @Json(name = "reservation") var reservation: ReservationCreateDraft?,
    @Json(name = "redirect_url") var redirectUrl: String?,
)
