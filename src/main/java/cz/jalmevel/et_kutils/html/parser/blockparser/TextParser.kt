/*
 * Gathers consecutive inline tokens (text, bold, italic, anchor, sup, sub) into a single paragraph
 * block. It stops at a closing paragraph, an image, end of input, or a brk from handleToken. Each
 * token's textValue is concatenated in order, and the trimmed result is returned only if a text
 * token found it non-blank. allowedTags here also decides which tokens ListParser folds into list
 * item text.
 */
package cz.jalmevel.et_kutils.html.parser.blockparser

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.html.parser.Tag
import cz.jalmevel.et_kutils.html.parser.Token
import cz.jalmevel.et_kutils.html.parser.TokenParser

class TextParser(
    override var blockParsers: List<BlockParserFactory>,
    override var tokenParser: TokenParser, override var firstToken: Token
) : BlockParser {
    override fun parse(): List<Block> {
        // An opening paragraph adds no text; any other first token contributes its textValue.
        var textValue = if (firstToken.tag == Tag.paragraph) "" else firstToken.textValue
        var hasValidContent = firstToken.tag == Tag.text && textValue.trim().isNotEmpty()
        var anchorHRef: String? = null
        var token: Token?
        while (true) {
            token = tokenParser.peekNext()
            if (token != null) {
                if (allowedTags.contains(token.tag)) {
                    textValue += token.textValue
                    tokenParser.getNext()
                    // Tests the accumulated text, not only this token, so any text token arriving
                    // after non-blank content sets the flag.
                    if (token.tag == Tag.text && textValue.trim().isNotEmpty())
                        hasValidContent=true
                    if (token.tag == Tag.anchor) {
                        // An href is kept only while the latest anchor seen is an opening one that
                        // has an href; a closing anchor clears it.
                        anchorHRef = token.attributes["href"] as String?
                        if (token.isClosing || anchorHRef == null) anchorHRef = null
                    }
                    continue
                }
                if (token.tag == Tag.paragraph && token.isClosing) {
                    tokenParser.getNext()
                    break
                }
                else {
                    /*
                    Images are kept as image blocks, not in the text, so an image ends the text block.
                    If the image comes right after an opening anchor, the anchor's href is put into
                    the image token as a "href" attribute to link it to the image.
                     */
                    if (token.tag == Tag.image){
                        if (anchorHRef!=null) {
                            // The image token is taken off, given the href, and handed back
                            // through returnToken, so it is read later with the link attached; the
                            // image is not kept in this paragraph.
                            val imageToken = tokenParser.getNext()
                            imageToken?.attributes?.put("href", anchorHRef)
                            if (imageToken!=null) tokenParser.returnToken(imageToken)
                        }
                        break
                    }
                    else {
                        when (handleToken(token)){
                            // Unrecognised tokens are skipped; cnt consumes nothing, and the loop
                            // peeks again.
                            TokenHandlerResult.notProcessed->tokenParser.getNext()
                            TokenHandlerResult.brk->break
                            TokenHandlerResult.cnt->{}
                        }
                    }
                }
            } else
                break

        }
        textValue = textValue.trim()
        // e.g. a paragraph holding only bold and italic tokens with no text token returns an empty
        // list even if their textValue is non-blank.
        return if (textValue.isNotEmpty() && hasValidContent) listOf(
            Block(
                type = BlockType.paragraph,
                text = textValue
            )
        ) else listOf()
    }

    companion object Factory : BlockParserFactory {
        override fun isMatch(token: Token): Boolean {
            return (token.tag == Tag.paragraph || (allowedTags.contains(token.tag)))
        }

        override fun instantiate(
            blockParsers: List<BlockParserFactory>,
            tokenParser: TokenParser,
            firstToken: Token
        ): BlockParser {
            return TextParser(blockParsers, tokenParser, firstToken)
        }

        val allowedTags = listOf(
            Tag.bold,
            Tag.anchor,
            Tag.italic,
            Tag.sup,
            Tag.sub,
            Tag.text
        )

        override fun isBuiltIn(): Boolean {
            return true
        }

    }
}
