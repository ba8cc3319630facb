/*
 * Action kinds that Moshi maps to lowercase JSON strings; MODIFIE is written as modifie, so the
 * JSON must use that exact spelling.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class MPActionType {
    @Json(name = "add")
    ADD,
    @Json(name = "remove")
    REMOVE,
    @Json(name = "modifie")
    MODIFIE,
    @Json(name = "my_list")
    MY_LIST,
    @Json(name = "my_map")
    MY_MAP,
    @Json(name = "to_map")
    TO_MAP,
    @Json(name = "to_list")
    TO_LIST,
    @Json(name = "rating")
    RATING,
    @Json(name = "report")
    REPORT,
    @Json(name = "comment")
    COMMENT,
    @Json(name = "unknown")
    UNKNOWN
}
