/*
 * Wraps a price response from JSON: an error, a message, a piggyback value and the nested
 * MplaList, each nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MplaPriceRes(@Json(name = "error") var error: String?,
                        @Json(name = "list")  var list: MplaList?,
                        @Json(name = "message")  var message: String?,
                        @Json(name = "piggyback")  var piggyback: String?
)
