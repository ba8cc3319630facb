/*
 * Holds one comment record read from JSON, with every field nullable and creator typed Any? so its
 * JSON shape is left unfixed.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class Comment(
    @Json(name = "comment_id")
    var commentId: Long?,
    @Json(name = "creator")
    var creator: Any?,
    @Json(name = "id")
    var id: Long?,
    @Json(name = "realeaseDate")
    var realeaseDate: String?,
    @Json(name = "realeaseDateUtc")
    var realeaseDateUtc: String?,
    @Json(name = "text")
    var text: String?,
    @Json(name = "updateDate")
    var updateDate: String?,
    @Json(name = "updateDateUtc")
    var updateDateUtc: String?
)
