/*
 * Serializable, Moshi-mapped pair of a guid and a shownTime, both nullable.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json
import java.io.Serializable

data class GeonotifTime(@Json(name = "guid") var guid: Long?,
                        @Json(name = "shownTime") var shownTime: Long?) : Serializable
