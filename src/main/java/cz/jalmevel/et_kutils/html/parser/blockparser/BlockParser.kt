package cz.jalmevel.et_kutils.html.parser.blockparser

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.Token
import cz.jalmevel.et_kutils.html.parser.TokenParser

/** Parses the tokens starting with firstToken into blocks. */
interface BlockParser {
    var blockParsers: List<BlockParserFactory>
    var tokenParser: TokenParser
    var firstToken: Token

    /**
     * Returns a list, so one parser can yield several blocks or none.
     */
    fun parse(): List<Block>
}
