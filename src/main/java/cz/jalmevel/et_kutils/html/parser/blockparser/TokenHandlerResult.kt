package cz.jalmevel.et_kutils.html.parser.blockparser

/** What a block parser does with a token that is not its own. */
enum class TokenHandlerResult {
    /// The token was not handled, the parser skips it
    notProcessed,

    /// The token was handled, the parser continues with the next one
    cnt,

    /// The token starts another block, the parser stops
    brk
}
