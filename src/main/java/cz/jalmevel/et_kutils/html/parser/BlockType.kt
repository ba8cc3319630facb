/*
 * Lists the block kinds parsed HTML is split into, each tied to one string that serves as its JSON
 * name under Moshi and as the lookup key for the companion's invoke.
 */
package cz.jalmevel.et_kutils.html.parser

import com.squareup.moshi.Json

/// Supported block types
enum class BlockType(val rawValue: String) {
    @Json(name = "paragraph")
    paragraph("paragraph"),

    /**
     * Named headers but serialized and matched as "header", so lookups must use the raw string.
     */
    @Json(name = "header")
    headers("header"),

    @Json(name = "image")
    image("image"),

    @Json(name = "space")
    space("space"),

    @Json(name = "horizontal_line")
    horizontalLine("horizontal_line"),

    @Json(name = "unordered_list_start")
    unorderedListStart("unordered_list_start"),

    @Json(name = "unordered_list_end")
    unorderedListEnd("unordered_list_end"),

    @Json(name = "ordered_list_start")
    orderedListStart("ordered_list_start"),

    @Json(name = "ordered_list_end")
    orderedListEnd("ordered_list_end"),

    @Json(name = "list_item")
    listItem("list_item"),

    @Json(name = "table_start")
    tableStart("table_start"),

    @Json(name = "table_end")
    tableEnd("table_end"),

    @Json(name = "row_start")
    rowStart("row_start"),

    @Json(name = "row_end")
    rowEnd("row_end"),

    @Json(name = "table_header")
    tableHeader("table_header"),

    @Json(name = "table_cell")
    tableCell("table_cell"),

    @Json(name = "custom")
    custom("custom")
    ;

    companion object {
        /**
         * Searches constants by raw string and returns null for unknown or differently cased
         * input, so BlockType("Header") is null but BlockType("header") is headers.
         */
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
