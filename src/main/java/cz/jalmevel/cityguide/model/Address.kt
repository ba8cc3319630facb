/*
 * Holds a postal address decoded by a Moshi-generated adapter, which maps snake_case JSON keys
 * such as post_code onto these nullable string properties.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Address(@Json(name = "cvaddress_area") var cvaddressArea: String?,
                   @Json(name = "locator_designator") var locatorDesignator: String?,
                   @Json(name = "post_code") var postCode: String?,
                   @Json(name = "post_name") var postName: String?,
                   @Json(name = "thoroughfare") var thoroughfare: String?) {
}
