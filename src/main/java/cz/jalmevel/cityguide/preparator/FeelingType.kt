/*
 * Moshi-mapped feeling category carrying its id, name, colour and optional maximum and free vote
 * counts, serializable for passing between components.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json
import java.io.Serializable

data class FeelingType(
    @Json(name = "id")
    var id: Int = 0,

    @Json(name = "name")
    var name: String? = null,

    @Json(name = "color")
    var color: String? = null,

    @Json(name = "maxVoteCount")
    var maxVoteCount: Int? = null,

    @Json(name = "freeVoteCount")
    var freeVoteCount: Int? = null

) : Serializable
