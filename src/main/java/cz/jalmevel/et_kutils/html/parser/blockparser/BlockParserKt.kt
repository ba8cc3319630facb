/*
 * Classifies a token that a block parser has peeked. An opening block start yields brk and stays
 * queued, and an opening skip-content tag is consumed through its first closing tag and yields
 * cnt. Anything else is notProcessed.
 */
@file:JvmName("BlockParserKt")

package cz.jalmevel.et_kutils.html.parser.blockparser

import cz.jalmevel.et_kutils.html.parser.Token

fun BlockParser.isBlockStart(token: Token): Boolean {
    for (parser in blockParsers) {
        if (parser.isMatch(token)) return true
    }
    return false
}

fun BlockParser.handleToken(token: Token): TokenHandlerResult {
    if (isBlockStart(token) && !token.isClosing) return TokenHandlerResult.brk
    if (token.tag.isSkipContentTag && !token.isClosing) {
        tokenParser.skipUntil(token.tag, true)
        return TokenHandlerResult.cnt
    }
    return TokenHandlerResult.notProcessed
}
