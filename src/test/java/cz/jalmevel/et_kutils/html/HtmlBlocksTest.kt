/*
 * Parses one HTML sample into blocks and checks the block types and their fields, then renders the
 * same blocks into widgets. The sample has a heading, a paragraph with inline markup, an unordered
 * and an ordered list, a table and an image. Lists and tables appear as start and end marker
 * blocks around their item, header and cell blocks. The base URL given to the parser is put in
 * front of relative image sources.
 */
package cz.jalmevel.et_kutils.html

import cz.jalmevel.et_kutils.html.parser.BlockType
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockTableWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockLabelWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockListItemWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Item texts come as HTML: the parser makes blocks of it and the renderer makes widgets of the blocks. */
@RunWith(RobolectricTestRunner::class)
class HtmlBlocksTest {

    /**
     * The sample holds three li elements, two in ul and one in ol, plus two th and two td; the
     * counts below rely on these numbers.
     */
    private val html = """
        <h2>Opening hours</h2>
        <p>Open <b>daily</b>, see <a href="https://example.org/info">info</a>.</p>
        <ul><li>Monday</li><li>Tuesday</li></ul>
        <ol><li>first</li></ol>
        <table><tr><th>Day</th><th>Time</th></tr><tr><td>Mon</td><td>9-17</td></tr></table>
        <img src="images/castle.jpg" alt="Castle">
    """.trimIndent()

    @Test
    fun htmlBecomesBlocksOfEachKind() {
        val blocks = HTMLParser().parseHtml(html, "https://city.example")
        val types = blocks.map { it.type }

        val header = blocks.first { it.type == BlockType.headers }
        assertEquals("Opening hours", header.text)
        // size carries the heading level, 2 for h2.
        assertEquals(2, header.size)
        val paragraph = blocks.first { it.type == BlockType.paragraph }
        // Inline markup stays in the paragraph text as HTML instead of becoming blocks of its own.
        assertTrue(paragraph.text!!.contains("<a href=\"https://example.org/info\">info</a>"))
        assertEquals(3, blocks.count { it.type == BlockType.listItem })
        assertTrue(types.containsAll(listOf(BlockType.unorderedListStart, BlockType.unorderedListEnd,
            BlockType.orderedListStart, BlockType.orderedListEnd, BlockType.tableStart, BlockType.tableEnd)))
        assertEquals(2, blocks.count { it.type == BlockType.tableHeader })
        assertEquals(2, blocks.count { it.type == BlockType.tableCell })
        val image = blocks.first { it.type == BlockType.image }
        // The relative src images/castle.jpg is joined to the base URL with a slash.
        assertEquals("https://city.example/images/castle.jpg", image.src)
        assertEquals("Castle", image.alt)
        assertEquals("an unquoted value keeps its slashes", "https://city.example/map/plan.png",
            HTMLParser().parseHtml("<img src=https://city.example/map/plan.png alt=Plan>", "https://city.example").single { it.type == BlockType.image }.src)
    }

    @Test
    fun blocksBecomeWidgets() {
        val blocks = ArrayList(HTMLParser().parseHtml(html, "https://city.example"))
        val widgets = BlockRenderer.getWidgetsFromBlocks(blocks)

        assertEquals(listOf("Opening hours"), widgets.filterIsInstance<BlockLabelWidget>().map { it.text }.take(1))
        assertEquals(3, widgets.count { it is BlockListItemWidget })
        // The whole table renders as one widget, while each list item gets its own.
        assertEquals(1, widgets.count { it is BlockTableWidget })
        assertEquals(1, widgets.count { it is BlockImageWidget })
        assertEquals("https://city.example/images/castle.jpg", widgets.filterIsInstance<BlockImageWidget>().single().url)
        // A second render of the same list must give as many widgets, which fails if the first
        // render uses up the list.
        assertEquals("the blocks stay for the next render", widgets.size, BlockRenderer.getWidgetsFromBlocks(blocks).size)
    }
}
