/*
 * Maps a JSON comment thread, a main comment and its reaction comments, both nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class CommentThread(
    @Json(name = "commentReactions") var commentReactions: List<Comment>?,
    @Json(name = "main") var main: Comment?
)
