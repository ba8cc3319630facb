/*
 * Card kinds, each decoded by Moshi from the lowercase JSON string on its line.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class CardType {
    @Json(name = "id") ID,
    @Json(name = "dump") DUMP,
    @Json(name = "empty_card") EMPTY_CARD,
    @Json(name = "unknown") UNKNOWN
}
