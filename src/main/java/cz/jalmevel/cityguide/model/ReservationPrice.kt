/*
 * Holds one price record decoded from JSON, tying a venue and an organization to a price, an
 * optional daily cap, a tier, a currency and a validity window.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter maps each snake_case key to its property; every property is nullable,
 * so an absent key or JSON null leaves it null.
 */
@JsonClass(generateAdapter = true)
data class ReservationPrice(
    @Json(name = "id") var id: String?,

    @Json(name = "reservation_venue") var reservationVenue: ReservationPriceVenue?,
    @Json(name = "organization") var organization: ReservationOrganization?,
    @Json(name = "price") var price: Double?,
    @Json(name = "max_day_price") var maxDayPrice: Double?,
    @Json(name = "tier") var tier: String?,

    @Json(name = "currency") var currency: String?,
    @Json(name = "valid_from") var validFrom: String?,
    @Json(name = "valid_to") var validTo: String?,
    @Json(name = "created") var created: String?,
    @Json(name = "last_modified") var lastModified: String?
)
