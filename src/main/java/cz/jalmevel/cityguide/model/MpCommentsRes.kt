/*
 * Response holding comment threads. serviceUrl is typed Any?, so Moshi accepts any JSON shape
 * there.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MpCommentsRes(@Json(name = "commentThreads") var commentThreads: List<CommentThread>?,
                         @Json(name = "serviceUrl") var serviceUrl: Any?
) : MpErrorResponse()
