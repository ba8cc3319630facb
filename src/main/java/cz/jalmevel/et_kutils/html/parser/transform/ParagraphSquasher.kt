/*
 * Merges runs of consecutive paragraph and space blocks into the first paragraph of the run, so
 * fewer text blocks reach the renderer. A single pass keeps one open paragraph and emits it when a
 * block of another type arrives or the list ends. Only at that point are the paragraph's own
 * children squashed recursively.
 */
package cz.jalmevel.et_kutils.html.parser.transform

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.parser.BlockType

class ParagraphSquasher {
    companion object {
        // Following paragraphs and spaces are appended to the open paragraph's text, joined by <br>
        fun squashParagraphs(blocks: List<Block>): List<Block> {
            val processedBlocks: MutableList<Block> = mutableListOf()
            var lastParagraph: Block? = null
            blocks.forEach { block ->
                if (block.type == BlockType.paragraph && lastParagraph == null) {
                    lastParagraph = block
                } else {
                    // A paragraph whose text is null cannot absorb others, so it is emitted, and
                    // the incoming paragraph is emitted as it is rather than opened. Blocks of
                    // other types, and their children, pass through unchanged.
                    if (lastParagraph == null || (block.type != BlockType.paragraph && block.type != BlockType.space) || lastParagraph!!.text == null) {
                        if (lastParagraph != null) {
                            lastParagraph!!.blocks?.also { lastParagraph!!.blocks = ParagraphSquasher.squashParagraphs(it) }
                            processedBlocks.add(lastParagraph!!)
                            lastParagraph = null
                        }
                        processedBlocks.add(block)
                    } else {
                        // Only the text of the absorbed block is kept, and its children are
                        // dropped. For example, paragraph "A", a space with null text and
                        // paragraph "B" become one paragraph with text "A<br><br>B".
                        lastParagraph!!.text = lastParagraph!!.text +  "<br>" +(block.text ?: "")
                    }
                }
            }

            if (lastParagraph != null) {
                lastParagraph!!.blocks?.also {
                    lastParagraph!!.blocks = ParagraphSquasher.squashParagraphs(
                        it
                    )
                }
                processedBlocks.add(lastParagraph!!)
            }
            return processedBlocks
        }
    }

}
