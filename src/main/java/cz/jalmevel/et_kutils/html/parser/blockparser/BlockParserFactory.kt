/*
 * Lets each block kind say which token opens it and create a parser for that block.
 */
package cz.jalmevel.et_kutils.html.parser.blockparser

import cz.jalmevel.et_kutils.html.parser.Token
import cz.jalmevel.et_kutils.html.parser.TokenParser

/** Recognises the token that starts a block and creates its BlockParser. */
interface BlockParserFactory {
    fun isMatch(token: Token): Boolean

    fun instantiate(
        blockParsers: List<BlockParserFactory>,
        tokenParser: TokenParser,
        firstToken: Token
    ): BlockParser

    /**
     * Defaults to false; overriding factories can report themselves as built-in.
     */
    fun isBuiltIn(): Boolean = false

    /**
     * A getter, so each access builds a new list of the seven built-in factories.
     */
    companion object {
        /// The built-in parsers
        val parsers: List<BlockParserFactory>
            get() = listOf(
                HeaderParser,
                TextParser,
                ListParser,
                TableParser,
                ImageParser,
                BreakParser,
                LineParser
            )
    }
}
