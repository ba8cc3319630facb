/*
 * Paging metadata from a response, with each nullable field read from its JSON key.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class Paging (
    @Json(name = "page")
    var page: Int?,
    @Json(name = "page_size")
    var pageSize: Int?,
    @Json(name = "count")
    var count: Int?
)
