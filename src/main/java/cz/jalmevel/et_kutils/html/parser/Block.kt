package cz.jalmevel.et_kutils.html.parser

/** One parsed block of HTML content (serialized to JSON and rendered by BlockRenderer). */
data class Block(
    /// The kind of the block.
    var type: BlockType,

    /// The (inline HTML) text of a paragraph, header or list item.
    var text: String? = null,

    /// The level of a header (1 - 6).
    var size: Int? = null,

    /// The link target (of an image).
    var url: String? = null,

    /// The source of an image.
    var src: String? = null,

    /// The alternative text of an image.
    var alt: String? = null,

    /// The width of an image or table cell.
    var width: Int? = null,

    /// The height of an image.
    var height: Int? = null,

    /// The nested blocks (content of a table cell).
    var blocks: List<Block>? = null
)
