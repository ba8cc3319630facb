/*
 * Price tiers, each with a display label; Moshi maps them to the lowercase API names.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class ReservationPriceTier(val text: String) {
    @field:Json(name = "public")
    PUBLIC("Veřejnost"),

    @field:Json(name = "resident")
    RESIDENT("Rezident"),

    @field:Json(name = "organization")
    ORGANIZATION("Organizace");

    companion object {
        /**
         * Trims and lowercases the input before matching, so " Resident " gives RESIDENT; null or
         * unknown text gives null instead of throwing.
         */
        fun fromApiValue(value: String?): ReservationPriceTier? {
            return when (value?.trim()?.lowercase()) {
                "public" -> PUBLIC
                "resident" -> RESIDENT
                "organization" -> ORGANIZATION
                else -> null
            }
        }
    }
}
