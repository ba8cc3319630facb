/*
 * Request body carrying comment text and an optional, nullable Parent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MpCommentReq(@Json(name = "text") var text: String?,
                        @Json(name = "parent") var parent: Parent?
)
