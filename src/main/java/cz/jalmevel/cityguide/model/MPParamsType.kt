/*
 * Names the kinds of parameter a place may carry; Moshi maps each lowercase JSON value, such as
 * attgpxfile, to its constant.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class MPParamsType {
    @Json(name = "title")
    TITLE,
    @Json(name = "description")
    DESCRIPTION,
    @Json(name = "gallery")
    GALLERY,
    @Json(name = "categories")
    CATEGORIES,
    @Json(name = "where")
    WHERE,
    @Json(name = "attgpxfile")
    GPX_FILE,
    @Json(name = "contacts")
    CONTACTS,
    @Json(name = "price")
    PRICE,
    @Json(name = "unknown")
    UNKNOWN
}
