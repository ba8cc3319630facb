package cz.jalmevel.et_kutils.html.parser

/** Just removes the unnecessary spaces from the parsed HTML. */
class SpaceTrimmer {
    companion object {
        /// Just removes the unnecessary spaces from the parsed HTML.
        fun trimSpaces(blocks: List<Block>): List<Block> {
            // Remove first spaces
            while (true) {
                // Blocks are removed from the given list in place, so the list must really be
                // mutable.
                val block = blocks.firstOrNull() ?: break
                if (block.type != BlockType.space) break
                (blocks as MutableCollection<Block>).remove(block)
            }

            // Remove last spaces
            while (true) {
                val block = blocks.lastOrNull() ?: break
                if (block.type != BlockType.space) break
                (blocks as MutableCollection<Block>).remove(block)
            }

            // This is the same list instance that was passed in.
            return blocks
        }

    }

}
