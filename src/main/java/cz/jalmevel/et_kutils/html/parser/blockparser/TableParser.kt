/*
 * Converts a table token stream into blocks: tableStart, then for each row that has a cell a
 * rowStart, one tableHeader or tableCell block per cell and a rowEnd, and finally tableEnd.
 * parse() walks the tokens by peeking and consuming. Every token after a cell opens is buffered in
 * cellTokens until the next tr, td, th or table tag. checkAddCell hands that buffer to a nested
 * HTMLParser and wraps the filtered result in a cell block. Row and cell state lives in fields
 * reset by clear(), and checkAddCell runs before any tr, td or th token changes that state.
 */
package cz.jalmevel.et_kutils.html.parser.blockparser

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.parser.Tag
import cz.jalmevel.et_kutils.html.parser.Token
import cz.jalmevel.et_kutils.html.parser.TokenParser

/*
table has sub-items: row -> sub-items: cell (content)
 */
class TableParser(
    override var blockParsers: List<BlockParserFactory>,
    override var tokenParser: TokenParser, override var firstToken: Token
) : BlockParser {
    var res: MutableList<Block> = mutableListOf()
    var insideRow = false
    var insideCell = false
    /**
     * Set from the cell's width attribute; stays null when the attribute is absent or not numeric.
     */
    var cellWidth: Int? = null
    var isHeader = false

    /**
     * The row-start block isn't added until the first cell of the row is added,
     * so rows with no cell inside produce no blocks
     */
    var hasStartedRow = false
    var cellTokens = mutableListOf<Token>()
    fun clear() {
        res = mutableListOf()
        insideRow = false
        insideCell = false
        cellWidth = null
        isHeader = false
        hasStartedRow = false
        cellTokens = mutableListOf()
    }

    /**
     * Only factories whose isBuiltIn() returns false are passed to the nested parser, and only
     * returned blocks whose type is in allowedCellBlocks are kept. A cell outside any row gets no
     * rowStart.
     */
    fun checkAddCell() {
        if (!insideCell) return
        if (insideRow && !hasStartedRow) {
            res.add(Block(BlockType.rowStart))
            hasStartedRow = true
        }
        val requiresRecursiveParsing = blockParsers.filter { !it.isBuiltIn() }
        val subParser = HTMLParser(requiresRecursiveParsing)
        res.add(
            Block(
                type = if (isHeader) BlockType.tableHeader else BlockType.tableCell,
                width = cellWidth,
                blocks = subParser.parseTokens(cellTokens, null).filter {
                    allowedCellBlocks.contains(it.type)
                }
            )
        )
        cellTokens = mutableListOf()
        isHeader = false
        insideCell = false
    }

    override fun parse(): List<Block> {
        clear()
        res.add(Block(BlockType.tableStart))
        // A table that begins at a tr, with no table tag, still gets tableStart.
        if (firstToken.tag == Tag.tr) tokenParser.returnToken(firstToken)
        var token: Token?
        while (true) {
            token = tokenParser.peekNext() ?: break
            // A closing table tag is consumed. An opening one is left unconsumed and ends this
            // table, so a nested table is not read here.
            if (token.tag == Tag.table) {
                if (token.isClosing) tokenParser.getNext()
                break
            }
            if (token.tag != Tag.tr && token.tag != Tag.td && token.tag != Tag.th) {
                // Inside a cell every other token, whatever its tag, is buffered for the nested
                // parse rather than handled here.
                if (insideCell){
                    cellTokens.add(token)
                    tokenParser.getNext()
                    continue
                }
                val res = handleToken(token)
                when (res){
                    TokenHandlerResult.notProcessed->{}
                    // Unlike ListParser, brk here consumes the token and keeps reading the table.
                    TokenHandlerResult.brk->{
                        tokenParser.getNext()
                        continue
                    }
                    TokenHandlerResult.cnt->continue
                }
                tokenParser.getNext(); continue
            }
            // Every tr, td or th, opening or closing, first closes any open cell, so a td opened
            // without a closing td still ends the previous cell.
            checkAddCell()
            if (insideRow && token.tag == Tag.tr) {
                // A row with no cells never set hasStartedRow, so it adds no rowEnd, and insideRow
                // stays true until the next opening tr.
                if (hasStartedRow) {
                    res.add(Block(BlockType.rowEnd))
                    insideRow = false
                    hasStartedRow = false
                }
            }

            if (token.tag == Tag.tr && !token.isClosing) {
                insideRow = true
                hasStartedRow=false
            }
            if ((token.tag == Tag.td || token.tag == Tag.th) && !token.isClosing) {
                insideCell = true
                cellWidth = null
                val width = token.attributes["width"]
                if (width != null) {
                    // e.g. width "33.7" gives 33, while "50%" fails toFloatOrNull and leaves
                    // cellWidth null.
                    val w = width.toFloatOrNull()
                    if (w != null) {
                        cellWidth = w.toInt()
                    }
                }
                isHeader = token.tag == Tag.th
            }
            tokenParser.getNext()
        }
        checkAddCell() // in case last cell wasn't closed
        // Closes a row left open when tokens ran out or the table tag ended the loop.
        if (insideRow && hasStartedRow) res.add(Block(BlockType.rowEnd))
        res.add(Block(BlockType.tableEnd))

        return res
    }

    companion object Factory : BlockParserFactory {
        override fun isMatch(token: Token): Boolean {
            return (token.tag == Tag.table || token.tag == Tag.tr)
        }

        override fun instantiate(
            blockParsers: List<BlockParserFactory>,
            tokenParser: TokenParser,
            firstToken: Token
        ): BlockParser {
            return TableParser(blockParsers, tokenParser, firstToken)
        }

        /**
         * Block types a cell may hold; any other type from the nested parse is dropped.
         */
        val allowedCellBlocks =
            listOf(
                BlockType.paragraph,
                BlockType.headers,
                BlockType.image,
                BlockType.space,
                BlockType.horizontalLine,
                BlockType.unorderedListStart,
                BlockType.orderedListStart,
                BlockType.unorderedListEnd,
                BlockType.orderedListEnd,
                BlockType.listItem,
                BlockType.custom
            )

        override fun isBuiltIn(): Boolean {
            return true
        }

    }
}
