/*
 * Pairs a nullable comment id and id from snake_case JSON keys.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class Parent(
    @Json(name = "comment_id") var commentId: Long?,
    @Json(name = "id") var id: Long?
)
