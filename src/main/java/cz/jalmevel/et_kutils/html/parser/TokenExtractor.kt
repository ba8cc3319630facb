/*
 * Turns an HTML string into a flat list of tokens. parse walks the StringParser held in parser,
 * emitting a text token for each run between tags and one tag token per '<...>'. It hands
 * attribute reading to getAttributes, which carries on from the same shared cursor, so it expects
 * to be called just after a tag name has been read.
 */
package cz.jalmevel.et_kutils.html.parser

import cz.jalmevel.et_kutils.html.utils.HtmlParserUtils.Companion.linkifyPhoneNumbers

class TokenExtractor(data: String) {
    var parser = StringParser(data)

    fun getAttributes(): MutableMap<String, String> {
        val attributes = mutableMapOf<String, String>()

        while (!parser.isEmpty) {
            // A name with no '=' is stored with an empty value, so a bare attribute such as
            // disabled still appears in the map.
            val (key, _) = parser.getUntil { !it.isWhitespace() && it !in "=/>" }
            if (key.isNotEmpty()) {
                attributes[key] = ""
            }
            val char = parser.skipWhitespaces() ?: break
            // Any other character starts the next attribute, so the loop simply reads another key.
            when(char) {
                '=' -> {
                    parser.dropNext()
                    when (parser.skipWhitespaces() ?: break) { //skip whitespaces after '='
                        '"' -> {
                            parser.dropNext()
                            val (value, end) = parser.getUntil("\"")
                            attributes[key] = value
                            // The closing quote is dropped only when it was found; for an
                            // unterminated value the loop ends once the input runs out.
                            if (end == '"') parser.dropNext()
                        }
                        '\'' -> {
                            parser.dropNext()
                            val (value, end) = parser.getUntil("'")
                            attributes[key] = value
                            if (end == '\'') parser.dropNext()
                        }
                        else -> {
                            // An unquoted value runs to the next whitespace or '>'.
                            attributes[key] = parser.getUntil{ !it.isWhitespace() && it != '>' }.first
                        }
                    }
                }
                '/', '>' -> {
                    parser.getUntil(">", true) // skip '>'
                    break
                }
                else -> continue
            }
        }

        return attributes
    }


    fun parse(): List<Token> {
        val tokens = mutableListOf<Token>()

        while (!parser.isEmpty) {
            val (value, char) = parser.getUntil("<") //beginning of tag

            if (value.isNotEmpty()) {
                tokens.add(Token(Tag.text, "text", text = linkifyPhoneNumbers(value)))
            }

            if (char != '<') break //we have reached to end of parser, let's finish parsing

            parser.dropNext() //first '<'

            //skip white spaces and next char can be '/', example is '< /table>'
            var nextChar = parser.skipWhitespaces() ?: break
            val isClosing = nextChar == '/'
            if (isClosing) parser.dropNext()

            // Tag names stop at whitespace, '/' or '>', so '<br/>' yields 'br'.
            val (tagString, _) = parser.getUntil { !it.isWhitespace() && it !in "/>" }
            nextChar = parser.skipWhitespaces() ?: break

            // Unknown names become Tag.custom, while tagName keeps the lowercased text so custom
            // tags can still be told apart.
            val tag = Tag.parseTag(tagString) ?: Tag.custom

            val tagName = tagString.lowercase()
            val attrs = if (nextChar == '/' || nextChar == '>') {
                parser.getUntil(">", true) //skip '>'
                mutableMapOf<String, String>()
            } else getAttributes()

            tokens.add(
                Token(
                    tag,
                    tagName,
                    attributes = attrs,
                    isClosing = isClosing
                )
            )
        }

        return tokens
    }
}
