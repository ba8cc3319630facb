/*
 * Turns an image token into one image block built from its attributes alone, without reading any
 * further tokens.
 */
package cz.jalmevel.et_kutils.html.parser.blockparser

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.html.parser.Tag
import cz.jalmevel.et_kutils.html.parser.Token
import cz.jalmevel.et_kutils.html.parser.TokenParser

class ImageParser(
    override var blockParsers: List<BlockParserFactory>,
    override var tokenParser: TokenParser,
    override var firstToken: Token
) : BlockParser {
    companion object Factory : BlockParserFactory {
        override fun isMatch(token: Token) = token.tag == Tag.image

        override fun instantiate(
            blockParsers: List<BlockParserFactory>,
            tokenParser: TokenParser,
            firstToken: Token,
        ): BlockParser = ImageParser(blockParsers, tokenParser, firstToken)

        override fun isBuiltIn() = true
    }

    /**
     * src is required, so a token without it yields null and parse returns an empty list. alt and
     * href are optional and pass through as null when absent, with href becoming the block's url.
     */
    fun parseImage(token: Token): Block? {
        val src = token.attributes["src"] ?: return null
        val alt = token.attributes["alt"]
        val link = token.attributes["href"]

        return Block(BlockType.image, alt = alt, src = src, url = link)
    }

    override fun parse(): List<Block> {
        // The returned list holds at most one block.
        parseImage(firstToken)?.let { return listOf(it) }
        return listOf()
    }
}
