package cz.jalmevel.et_kutils.html.parser

/** Helper data class representing the HTML tags. */
data class Token(
    /// The tag of the HTML tag.
    var tag: Tag,

    /// Raw tag
    var rawTag: String,

    /// The attributes of the HTML tag. `<img src="...">` would be represented by ["src": "..."] dictionary.
    var attributes: MutableMap<String, String> = mutableMapOf(),

    /// The HTML content inside the tag.
    var text: String = "",

    /// Whether the token is a closing HTML tag.
    var isClosing: Boolean = false
) {

    val textValue: String
        get () {
            if (tag == Tag.text) return text
            // The tag is rebuilt from tag.rawValue, not rawTag. A strong tag is therefore written
            // as "<b>". For example, an anchor token with href "x" gives <a href="x">.
            var str = "<${if (isClosing) "/" else ""}${tag.rawValue}"
            for ((key, value) in attributes) {
                str += " $key=\"$value\""
            }
            str += ">"
            return str
        }
}
