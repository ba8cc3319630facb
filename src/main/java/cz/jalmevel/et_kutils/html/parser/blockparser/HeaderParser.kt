/*
 * Builds a header block from an h1–h6 token by gathering the text tokens that follow it until the
 * matching closing tag. Tokens that start a new block are left in the queue for the caller.
 */
package cz.jalmevel.et_kutils.html.parser.blockparser

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.html.parser.Tag
import cz.jalmevel.et_kutils.html.parser.Token
import cz.jalmevel.et_kutils.html.parser.TokenParser

class HeaderParser(
    override var blockParsers: List<BlockParserFactory>,
    override var tokenParser: TokenParser,
    override var firstToken: Token
) : BlockParser {
    companion object Factory : BlockParserFactory {
        override fun isMatch(token: Token) = when(token.tag) {
            Tag.h1, Tag.h2, Tag.h3, Tag.h4, Tag.h5, Tag.h6 -> true
            else -> false
        }

        override fun instantiate(
            blockParsers: List<BlockParserFactory>,
            tokenParser: TokenParser,
            firstToken: Token,
        ): BlockParser = HeaderParser(blockParsers, tokenParser, firstToken)

        override fun isBuiltIn() = true
    }

    override fun parse(): List<Block> {
        // else covers h6, the only remaining tag that isMatch accepts.
        val lvl = when(firstToken.tag) {
            Tag.h1 -> 1
            Tag.h2 -> 2
            Tag.h3 -> 3
            Tag.h4 -> 4
            Tag.h5 -> 5
            else -> 6
        }

        var value = ""

        while(true) {
            val nextItem = tokenParser.peekNext() ?: break
            if (nextItem.tag == Tag.text) {
                value += nextItem.textValue
                tokenParser.getNext()
            }
            else if (nextItem.tag == firstToken.tag && nextItem.isClosing) {
                tokenParser.getNext() // skip closing part of header
                break
            }
            else {
                // The token was only peeked, so on brk it stays queued for the next block parser.
                // notProcessed tags are dropped, while the text inside them is still collected.
                val handlerResult = handleToken(nextItem)
                when(handlerResult) {
                    TokenHandlerResult.brk -> break
                    TokenHandlerResult.cnt -> continue
                    TokenHandlerResult.notProcessed -> tokenParser.getNext()
                }
            }
        }

        // Example: '<h2> Hi <b>there</b></h2>', with b neither a block start nor skip-content,
        // gives ' Hi there', trimmed to 'Hi there' with size 2. Whitespace-only text gives no
        // block.
        val clearedText = value.trim()
        if (clearedText.isNotEmpty()) {
            val block = Block(BlockType.headers, text = clearedText, size = lvl)
            return listOf(block)
        } else return listOf()
    }
}
