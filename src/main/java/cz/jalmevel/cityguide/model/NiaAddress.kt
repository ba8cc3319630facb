/*
 * Holds an NIA address parsed by a generated Moshi adapter, with every field nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Czech notes mark house number, street, municipality and postal code; area has none.
 */
@JsonClass(generateAdapter = true)
data class NiaAddress(@Json(name="locator_designator") var locatorDesignator: String?,  //číslo
                      @Json(name="thoroughfare") var thoroughfare: String?,      //ulice
                      @Json(name="post_name") var postName: String?,       //obec
                      @Json(name="post_code") var post_code: String?,       //PSČ
                      @Json(name="cvaddress_area") var area: String?
)
