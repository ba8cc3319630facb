/*
 * Holds a list response parsed by Moshi: place, plate, identifiers, a message, a redirect URL and
 * a mutable list of items, all nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MplaList(@Json(name="created") var created: String?,
                    @Json(name="id") var id: String?,
                    @Json(name="items") var items: MutableList<MplaItem>?,
                    @Json(name="message") var message: String?,
                    @Json(name="place") var place: String?,
                    @Json(name="plate") var plate: String?,
                    @Json(name="redirectUrl") var redirectUrl: String?
)
