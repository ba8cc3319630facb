/*
 * Response holding one card together with its access log entries.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class CardRes(@Json(name = "card") var card: Card?,
                   @Json(name = "card_access_logs_list") var cardAccessLogsList: List<CardAccessLog>?)
