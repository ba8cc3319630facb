/*
 * Maps a br token to a single space block.
 */
package cz.jalmevel.et_kutils.html.parser.blockparser

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.html.parser.Tag
import cz.jalmevel.et_kutils.html.parser.Token
import cz.jalmevel.et_kutils.html.parser.TokenParser

class BreakParser(
    override var blockParsers: List<BlockParserFactory>,
    override var tokenParser: TokenParser,
    override var firstToken: Token
) : BlockParser {
    /**
     * The companion is the factory: isMatch selects br tokens, and instantiate builds the parser
     * for them.
     */
    companion object Factory : BlockParserFactory {
        override fun isMatch(token: Token) = token.tag == Tag.br

        override fun instantiate(
            blockParsers: List<BlockParserFactory>,
            tokenParser: TokenParser,
            firstToken: Token,
        ): BlockParser = BreakParser(blockParsers, tokenParser, firstToken)

        override fun isBuiltIn() = true
    }

    /**
     * Nothing is consumed from tokenParser, and the block depends only on firstToken having
     * matched, so any attributes on br are ignored.
     */
    override fun parse(): List<Block> {
        return listOf(Block(BlockType.space))
    }

}
