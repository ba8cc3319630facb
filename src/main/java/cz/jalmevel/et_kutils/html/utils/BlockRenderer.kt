/*
 * Turns a flat sequence of Block records into the list of dynamic widgets that displays them; the
 * blocks come either as a list or as JSON decoded with Moshi. getWidgets stores the config, the
 * link callback and the custom renderer in companion fields that the render helpers read, so each
 * call replaces the settings of the previous one. Blocks are taken from the front of a queue.
 * Table and list start blocks also pull the following blocks up to their end marker, and
 * renderTable and renderList lay out those groups. Images use a cached local copy from the app's
 * files folder when one exists.
 */
package cz.jalmevel.et_kutils.html.utils

import android.widget.ImageView
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.html.parser.BlockType.*
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.md5
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockLabelWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockListItemWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockTableWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.io.File

fun delej() {
    appContext.toast("delej 1")
}

class BlockRenderer {

    companion object {

        /**
         * Receives the clicked link and a colour resource. getWidgets sets it; label widgets copy
         * it when they are created, while image widgets look it up only when tapped.
         */
        var onLinkClick: ((String, Int) -> Boolean)? = null
        var renderCustomWidget: IRederCustomWidget? = null
        /**
         * Each getWidgets call resets this to BlockConfigDefault when no custom config is passed.
         */
        var blockConfig : BlockConfig = BlockConfigDefault

        /**
         * Subfolder of the app's files directory where cached images are looked up.
         */
        val DEFAULT_SRC_FOLDER = "Caches"

        /**
         * Both entry points delegate to getWidgets, each with one of the two sources set.
         */
        fun getWidgetsFromJson(blockJson: String, renderCustomWidget: IRederCustomWidget? = null, onLinkClick: ((String, Int) -> Boolean)? = null, customBlockConfig : BlockConfig? = null): ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> =
            getWidgets(blockJson, null, renderCustomWidget, onLinkClick, customBlockConfig)

        fun getWidgetsFromBlocks(blocks: ArrayList<Block>, renderCustomWidget: IRederCustomWidget? = null, onLinkClick: ((String, Int) -> Boolean)? = null, customBlockConfig : BlockConfig? = null): ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> =
            getWidgets(null, blocks, renderCustomWidget, onLinkClick, customBlockConfig)

        /**
         * A given blocks list takes precedence and is copied, so the caller's list is not
         * consumed. Otherwise blockJson is decoded. When there are no blocks, the result is an
         * empty list.
         */
        fun getWidgets(blockJson: String?, blocks: ArrayList<Block>?, renderCustomWidget: IRederCustomWidget? = null, onLinkClick: ((String, Int) -> Boolean)? = null, customBlockConfig: BlockConfig? = null): ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {

            this.blockConfig = customBlockConfig ?: BlockConfigDefault
            this.onLinkClick = onLinkClick
            this.renderCustomWidget = renderCustomWidget

            // KotlinJsonAdapterFactory lets Moshi build Block objects by reflection, and the
            // adapter is created for List<Block>.
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val type = Types.newParameterizedType(List::class.java, Block::class.java)
            val adapter: JsonAdapter<ArrayList<Block>> = moshi.adapter(type)
            val queue: ArrayList<Block> = blocks?.let { ArrayList(it) } ?: adapter.fromJson(blockJson) as ArrayList<Block>

            val result = ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

            // The loop below removes a block before it checks the size, so an empty queue must
            // return here.
            if (queue.isEmpty())
                return result

            do {
                val block = queue.removeAt(0)
                var isWidget = false

                // The custom renderer gets the first chance at each block, and a widget it returns
                // replaces the built-in rendering.
                renderCustomWidget?.let { renderer ->
                    val customWidget = renderer.renderCustomWidget(block)
                    customWidget?.let {
                        result.add(it)
                        isWidget = true
                    }
                }

                if (!isWidget) {
                    // Types without a case here, including end markers and list items met outside
                    // a list, only print a message and produce no widget.
                    when (block.type) {
                        paragraph -> result.add(renderParagraph(block))
                        headers -> result.add(renderHeader(block))
                        image -> result.add(renderImage(block))
                        space -> result.add(renderSpace(block))
                        horizontalLine -> result.add(renderHorizontalLine())
                        // A start block consumes the queue up to and including the matching end
                        // marker, which is dropped. The group, with the start block first, is laid
                        // out as one table or one list.
                        tableStart -> result.addAll(renderTable(getBlocksUntil(block, queue, tableEnd)))
                        unorderedListStart, orderedListStart -> result.addAll(renderList(getBlocksUntil(block, queue, if (block.type == unorderedListStart) unorderedListEnd else orderedListEnd), block.type == orderedListStart))
                        else -> println("xxx neznamy block type")
                    }
                }
            } while (queue.size > 0)

            return result
        }

        /**
         * Moves blocks from the front of listOfBlocks into the result until the first block of
         * type until, which is removed but not returned. Without such a block, the rest of the
         * list is taken. The first end marker of that type ends the group, even when a nested list
         * of the same type opened it.
         */
        fun getBlocksUntil(firstBlock: Block, listOfBlocks: ArrayList<Block>, until: BlockType): ArrayList<Block> {
            val blocks: ArrayList<Block> = arrayListOf(firstBlock)

            if (listOfBlocks.isEmpty()) {
                return blocks
            }

            do {
                val block = listOfBlocks.removeAt(0)
                if (block.type == until)
                    break
                blocks.add(block)
            } while (listOfBlocks.size > 0)

            return blocks
        }

        /**
         * Draws the separator as a coloured SpaceWidget. Unless separatorPaddingPx is set, the top
         * and bottom margins each take half of the spacePx left after the line: spacePx 48 and
         * line height 1 give margins of 23.
         */
        fun renderHorizontalLine(): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return SpaceWidget().apply {
                backgroundColor = blockConfig.separatorColor ?: appContext.getETColor(R.color.transparent)
                heightPx = blockConfig.separatorSizePx.toInt()
                marginLeftPx = blockConfig.horizontalMarginPx
                marginRightPx = blockConfig.horizontalMarginPx
                marginTopPx = blockConfig.separatorPaddingPx ?: (blockConfig.spacePx - heightPx) / 2
                marginBottomPx = blockConfig.separatorPaddingPx ?: (blockConfig.spacePx - heightPx) / 2
            }
        }

        fun renderImage(block: Block, isTable: Boolean = false): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return BlockImageWidget().apply {

                linkColor = etColor(blockConfig.linkColor)
                textColorRes = blockConfig.textColor
                backgroundColorRes = blockConfig.backgroundColor
                // Inside table cells the cell layout supplies the spacing, so the padding is zero.
                if (!isTable) {
                    paddingLeftPx = blockConfig.horizontalMarginPx
                    paddingRightPx = blockConfig.horizontalMarginPx
                    paddingBottomPx = blockConfig.paragraphMarginPx
                    paddingTopPx = blockConfig.topMarginPx
                } else {
                    paddingLeftPx = 0
                    paddingRightPx = 0
                    paddingBottomPx = 0
                    paddingTopPx = 0
                }
                lets(block.width, block.height) { width, height ->
                    aspectRatioWH = width to height
                }
                scaleType = ImageView.ScaleType.FIT_CENTER

                // A cached copy in the cache folder is used when it exists; otherwise the widget
                // loads src directly.
                block.src?.let { src ->
                    val file = getLocalFileFromPath(src)
                    url = if (file == null) src else file.path
                }

                // The callback is read from BlockRenderer at tap time, so it is whichever callback
                // the latest getWidgets call stored.
                block.url?.let { url ->
                    onClickListener = android.view.View.OnClickListener {
                        BlockRenderer.onLinkClick?.invoke(url, R.color.colorPrimary)
                    }
                }
            }
        }

        /// Get local file (because of cache) if exist
        fun getLocalFileFromPath(filename: String, srcFolder: String = DEFAULT_SRC_FOLDER): File? = getFileUriFromStorage(filename.getLocalFilename(), appContext.filesDir.absolutePath + "/" + srcFolder)

        /**
         * A cache name is the md5 of the whole source string plus its extension, kept only when
         * the extension has at most three characters. For example, "a/b.png" keeps ".png", while
         * "b.jpeg" gives ".jpeg" of length 5, so only the hash is used. A source with no dot is
         * treated as if the whole string were the extension.
         */
        private fun String.getLocalFilename(): String {
            val suffix = this.split(".").lastOrNull() ?: "unknown"
            var suffixFinal = ".$suffix"
            if (suffixFinal.length >= 5) {
                suffixFinal = ""
            }
            return this.md5() + suffixFinal
        }

        private fun getFileUriFromInternalStorage(filename: String, srcFolder: String = DEFAULT_SRC_FOLDER): File? = getFileUriFromStorage(filename, appContext.filesDir.absolutePath + "/" + srcFolder)

        /**
         * Returns the file only if it exists. Any exception while checking gives null, so the
         * caller falls back to the original source.
         */
        private fun getFileUriFromStorage(filename: String, srcFolder: String): File? {
            return try {
                val file = File(srcFolder, filename)
                if (file.exists()) return file else null
            } catch (ex: Exception) {
                null
            }
        }

        /**
         * block is ignored, and every space gets height spacePx.
         */
        fun renderSpace(block: Block? = null): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> = SpaceWidget().apply {
            heightPx = blockConfig.spacePx
        }

        fun renderHeader(block: Block): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return BlockLabelWidget().apply {
                linkColor = etColor(blockConfig.linkColor)
                textColor = blockConfig.headerColor
                backgroundColor = blockConfig.backgroundColor
                paddingLeftPx = blockConfig.horizontalMarginPx
                paddingRightPx = blockConfig.horizontalMarginPx
                paddingBottomPx = blockConfig.paragraphMarginPx
                paddingTopPx = blockConfig.topMarginPx
                // The qualifier is needed because inside apply the bare name refers to the
                // widget's own onLinkClick. Without it, the widget's property would be assigned to
                // itself instead of receiving the renderer's callback.
                onLinkClick = BlockRenderer.onLinkClick
                blockConfig.headerFont?.let { fontRes = it }
                // A missing header level counts as 6, and headerFontSize(6) gives 16 before getDp.
                textSizePx = getDp(blockConfig.headerFontSize(block.size ?: 6))
                text = block.text ?: ""
            }
        }

        fun renderParagraph(block: Block): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
            return BlockLabelWidget().apply {
                linkColor = etColor(blockConfig.linkColor)
                textColor = blockConfig.textColor
                linespacingMultiplier = blockConfig.lineSpacing
                backgroundColor = blockConfig.backgroundColor
                paddingLeftPx = blockConfig.horizontalMarginPx
                paddingRightPx = blockConfig.horizontalMarginPx
                // Paragraphs use the small paragraphTop and paragraphBottom paddings instead of
                // topMarginPx, which headers use.
                paddingBottomPx = blockConfig.paragraphBottomPx
                paddingTopPx = blockConfig.paragraphTopPx
                onLinkClick = BlockRenderer.onLinkClick
                blockConfig.regularFont?.let { fontRes = it }
                text = block.text ?: ""
            }
        }

        /// return table widget followed by a space widget
        fun renderTable(blocks: ArrayList<Block>?): ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            val result = ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
            val rowsGrid = ArrayList<ArrayList<Block>>()
            var rowArray = ArrayList<Block>()

            // Header and data cells collect into the current row, and rowEnd closes it. A rowEnd
            // with no cells, cells after the last rowEnd and blocks of any other type, including
            // the leading tableStart, are skipped.
            blocks?.forEach { block ->
                if (block.type == tableHeader || block.type == tableCell) {
                    rowArray.add(block)
                } else if (block.type == rowEnd && rowArray.size > 0) {
                    rowsGrid.add(rowArray)
                    rowArray = ArrayList()
                }
            }

            // The column count is the size of the widest row. Without any complete row, nothing is
            // returned, not even the trailing space.
            val columnCount = rowsGrid.map { it.size }.maxOrNull() ?: return result
            val columnWidthArray = IntArray(columnCount)
            // Later rows overwrite earlier ones, so a column's width comes from the last row that
            // has a cell there, and a missing width becomes -1. For example, rows [width 1, width
            // 2] and then [no width] give [-1, 2].
            rowsGrid.forEach { row ->
                row.forEachIndexed { index, block ->
                    columnWidthArray[index] = block.width ?: -1
                }
            }

            // Builds a grid of rows, each a list of cells, each a list of widgets.
            // getTableColumnWidgets empties the row lists as it reads them.
            val sizes = ArrayList<ArrayList<ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>>()
            rowsGrid.forEach { row ->
                sizes.add(getTableColumnWidgets(row))
            }

            val tableWidget = BlockTableWidget().apply {
                gridArray = sizes
                // Weights are applied only when at least one column has an explicit width. With
                // [-1, 2], column 1 triggers it and the whole array, -1 included, is passed.
                for (i in 0 until columnCount) {
                    if (columnWidthArray[i] != -1) {
                        weights = columnWidthArray
                        break
                    }
                }
                backgroundColor = blockConfig.backgroundColor
                paddingLeftPx = blockConfig.horizontalMarginPx
                paddingRightPx = blockConfig.horizontalMarginPx
                paddingTopPx = blockConfig.topMarginPx
                paddingBottomPx = blockConfig.topMarginPx
            }

            result.add(tableWidget)

            // add space behind table
            val space = renderSpace()
            result.add(space)

            return result
        }

        /// return [[blocks]] ... [[column 1][column2][column3]]
        fun getTableColumnWidgets(blocks: ArrayList<Block>): ArrayList<ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>> {
            val result = ArrayList<ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>()

            // Each cell block becomes one widget list filled from its children. A cell without
            // children gives an empty list, which keeps the columns aligned.
            while (blocks.size > 0) {
                val block = blocks.removeAt(0)
                result.add(ArrayList())
                block.blocks?.run {
                    // Children are copied so that a list inside a cell can consume its siblings up
                    // to its end marker without changing the block.
                    val children = ArrayList<Block>(this)
                    while (children.size > 0) {
                        val childBlock = children.removeAt(0)
                        var isRendered = false
                        // Inside table cells the custom renderer is asked through
                        // renderCustomTableWidget instead of renderCustomWidget.
                        renderCustomWidget?.let { renderer ->
                            val customWidget = renderer.renderCustomTableWidget(childBlock)
                            customWidget?.let {
                                result.last().add(it)
                                isRendered = true
                            }
                        }
                        if (!isRendered) {
                            when (childBlock.type) {
                                // Cell text keeps no padding of its own, and images get the
                                // zero-padding variant through isTable.
                                paragraph -> result.last().add(renderParagraph(childBlock).apply {
                                    paddingBottomPx = 0
                                    paddingTopPx = 0
                                    paddingLeftPx = 0
                                    paddingRightPx = 0
                                })
                                headers -> result.last().add(renderHeader(childBlock).apply {
                                    paddingBottomPx = 0
                                    paddingTopPx = 0
                                    paddingLeftPx = 0
                                    paddingRightPx = 0
                                })
                                image -> result.last().add(renderImage(childBlock, true))
                                space -> result.last().add(renderSpace(childBlock))
                                horizontalLine -> result.last().add(renderHorizontalLine())
                                unorderedListStart, orderedListStart -> result.last()
                                        .addAll(renderList(getBlocksUntil(childBlock, children, if (childBlock.type == unorderedListStart) unorderedListEnd else orderedListEnd), childBlock.type == orderedListStart))
                                else -> println("xxx neznamy block type")
                            }
                        }
                    }
                }
            }

            return result
        }

        /**
         * Only listItem blocks become widgets. The prefix number is the item's index in blocks,
         * which starts with the list start block, so items directly after it read "1. ", "2. ".
         * Any other block between items still advances the count.
         */
        fun renderList(blocks: List<Block>?, isOrdered: Boolean): ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
            val widgets = ArrayList<MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

            blocks?.forEachIndexed { index, block ->
                if (block.type == listItem) {
                    val widget = BlockListItemWidget().apply {
                        paddingLeftPx = blockConfig.listLeftMarginPx
                        paddingRightPx = blockConfig.horizontalMarginPx
                        paddingBottomPx = 0
                        paddingTopPx = blockConfig.topMarginPx
                        linespacingMultiplier = blockConfig.lineSpacing
                        backgroundColor = blockConfig.backgroundColor
                        textColor = blockConfig.textColor
                        linkColor = blockConfig.linkColor
                        text = block.text ?: ""
                        fontRes = blockConfig.regularFont
                        // Ordered lists draw their numbers in the text colour and the regular
                        // font, while bullets use the link colour and listBulletFont.
                        prefixColorRes = if (isOrdered) blockConfig.textColor else blockConfig.linkColor
                        prefixText = if (isOrdered) (index).toString() + ". " else "●"
                        prefixFontRes = if (isOrdered) blockConfig.regularFont else blockConfig.listBulletFont
                    }
                    widgets.add(widget)
                }
            }

            // A space always ends the list, even when blocks is null or holds no items.
            val space = SpaceWidget().apply {
                heightPx = blockConfig.spacePx
            }
            widgets.add(space)

            return widgets
        }

    }
}
