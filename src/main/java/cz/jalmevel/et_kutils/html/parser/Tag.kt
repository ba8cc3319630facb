package cz.jalmevel.et_kutils.html.parser

/// A Helper class to help identify HTML tags from their textual names.
enum class Tag(val rawValue: String) {
    /// Text element
    text("text"),

    /// `<p>` element
    paragraph("p"),

    /// `<ul>` element
    unorderedList("ul"),

    /// `<ol>` element
    orderedList("ol"),

    /// `<li>` element
    listItem("li"),

    /// `<div>` element
    div("div"),

    /// `<span>` element
    span("span"),

    /// `<strong>` element
    strong("strong"),

    /// `<b>` element
    bold("b"),

    /// `<em>` element
    em("em"),

    /// `<i>` element
    italic("i"),

    /// `<sup>` element
    sup("sup"),

    /// `<sub>` element
    sub("sub"),

    /// `<img>` element
    image("img"),

    /// `<table>` element
    table("table"),

    /// `<tr>` element
    tr("tr"),

    /// `<td>` element
    td("td"),

    /// `<th>` element
    th("th"),

    /// `<a>` element
    anchor("a"),

    /// `<br>` element
    br("br"),

    /// `<hr>` element
    hr("hr"),

    /// `<h1>` element
    h1("h1"),

    /// `<h2>` element
    h2("h2"),

    /// `<h3>` element
    h3("h3"),

    /// `<h4>` element
    h4("h4"),

    /// `<h5>` element
    h5("h5"),

    /// `<h6>` element
    h6("h6"),

    /// `<head>` element
    head("head"),

    /// `<script>`element
    script("script"),

    /// `<style>` element
    style("style"),

    /// Custom element. Useful for custom parser functionality.
    custom("custom")
    ;

    /**
     * Content inside these tags is skipped when no block parser handles them.
     */
    val isSkipContentTag: Boolean
        get() {
            return listOf(head, script, style).contains(this)
        }

    /**
     * These tags are void and have no closing tag to wait for.
     */
    val isSelfClosing: Boolean
        get() = this == image || this == br || this == hr

    companion object {
        /**
         * Exact, case-sensitive match with no replacement, unlike parseTag.
         */
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }

        val tagReplacements: Map<Tag, Tag>
            get() {
                // Synonyms are folded, so later code only has to handle b and i. The map is
                // rebuilt on every access.
                return mapOf<Tag, Tag>(strong to bold, em to italic)
            }

        /// Transforms the raw tag to a supported tag... for example `em` => `i`
        fun processTag(tag: Tag): Tag = tagReplacements[tag] ?: tag

        /// Parse a string value to Tag object.
        fun parseTag(tag: String): Tag? {
            for (tagValue in values()) {
                // The input is lowercased, so "EM" gives italic. The literal names "text" and
                // "custom" also match here.
                if (tag.lowercase() == tagValue.rawValue) return processTag(tagValue)
            }
            return null
        }
    }
}
