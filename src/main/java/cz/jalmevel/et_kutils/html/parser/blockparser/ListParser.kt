/*
 * Turns a run of list tokens into flat blocks: a start block, one listItem block per non-blank
 * item, and a matching end block. parse() peeks at tokens from tokenParser and consumes the ones
 * it handles itself. Tokens it does not recognise go to handleToken, whose result decides whether
 * to consume, re-peek or stop. The fields are working state shared with checkAddListItem and are
 * reset by clear() at the start of each parse.
 */
package cz.jalmevel.et_kutils.html.parser.blockparser

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.html.parser.Tag
import cz.jalmevel.et_kutils.html.parser.Token
import cz.jalmevel.et_kutils.html.parser.TokenParser

class ListParser(
    override var blockParsers: List<BlockParserFactory>,
    override var tokenParser: TokenParser, override var firstToken: Token
) : BlockParser {
    var res: MutableList<Block> = mutableListOf()
    var insideListItem = false
    var listItemText = ""
    fun clear() {
        res = mutableListOf()
        insideListItem = false
        listItemText = ""
    }

    /**
     * Emits the collected item only when inside an item and its trimmed text is non-blank, e.g. "
     * A " becomes item "A" while "  " adds nothing; insideListItem is left unchanged.
     */
    fun checkAddListItem() {
        listItemText = listItemText.trim()
        if (!insideListItem || listItemText.trim().isEmpty()) return
        res.add(
            Block(
                type = BlockType.listItem, text = listItemText
            )
        )
        listItemText = ""
    }

    override fun parse(): List<Block> {
        clear()
        val startType =
            if (firstToken.tag == Tag.orderedList) BlockType.orderedListStart else BlockType.unorderedListStart
        res.add(Block(startType))
        if (firstToken.tag == Tag.listItem) tokenParser.returnToken(firstToken)
        var token: Token?
        l1@ while (true) {
            token = tokenParser.peekNext() ?: break
            if (token.tag == Tag.listItem) {
                checkAddListItem()
                // Both opening and closing li flush the previous item first, so an unclosed li
                // still yields its item when the next li starts.
                insideListItem = !token.isClosing
                listItemText = ""
                tokenParser.getNext()
                continue
            }
            if (token.tag == Tag.paragraph && insideListItem) {
                tokenParser.getNext(); continue
            }
            // Inline tokens outside any li are consumed and dropped.
            if (TextParser.allowedTags.contains(token.tag)){
                if (insideListItem)
                    listItemText+=token.textValue
                tokenParser.getNext()
                continue
            }
            // Any closing list tag, ordered or not, ends this list.
            if ((token.tag == Tag.orderedList || token.tag == Tag.unorderedList) && token.isClosing) {
                tokenParser.getNext(); break
            }
            // notProcessed falls through to consume the token; cnt re-peeks without consuming; brk
            // stops and leaves the token unconsumed.
            val res = handleToken(token)
            when (res){
                TokenHandlerResult.notProcessed->{}
                TokenHandlerResult.cnt->continue@l1
                TokenHandlerResult.brk->break@l1
            }
            tokenParser.getNext()
        }
        checkAddListItem()
        val endType =
            if (startType == BlockType.orderedListStart) BlockType.orderedListEnd else BlockType.unorderedListEnd
        res.add(Block(endType))
        // A list with no non-blank items yields nothing, e.g. an ul holding only an empty li.
        if (res.size==2) res = mutableListOf()
        return res
    }

    companion object Factory : BlockParserFactory {
        override fun isMatch(token: Token): Boolean {
            return (token.tag == Tag.orderedList || token.tag == Tag.unorderedList || token.tag == Tag.listItem)
        }

        override fun instantiate(
            blockParsers: List<BlockParserFactory>,
            tokenParser: TokenParser,
            firstToken: Token
        ): BlockParser {
            return ListParser(blockParsers, tokenParser, firstToken)
        }

        override fun isBuiltIn(): Boolean {
            return true
        }

    }
}
