/*
 * Response wrapper holding the list of cards under "cards_list".
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class CardsRes(@Json(name = "cards_list") var cardsList: List<Card>?)
