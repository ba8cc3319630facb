/*
 * Generated Moshi adapter reads this; customer_id may be null, while default_location and
 * mpp_base_url have no defaults and so must be present.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class General (
        @Json(name = "customer_id")
        var customerId: String?,
        @Json(name = "default_location")
        var defaultLocation: DefLocation,
        @Json(name = "mpp_base_url")
        var mppBaseUrl: String
)
