/*
 * Response with a link, its handle and an embed flag, all nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class PermissionLinkRes(
    @Json(name = "embed") var embed: Boolean?,
    @Json(name = "handle") var handle: String?,
    @Json(name = "link") var link: String?
)
