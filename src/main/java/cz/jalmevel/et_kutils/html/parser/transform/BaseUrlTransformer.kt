/*
 * Resolves link and image addresses in a Block tree against a base URL. addBaseUrls walks the
 * blocks and their children, and addBaseUrl decides for each string whether to keep it, join it to
 * the base's scheme and host, or append it to the base. The url, src and blocks fields of each
 * Block are overwritten in place, and the same objects are collected into the returned list.
 */
package cz.jalmevel.et_kutils.html.parser.transform

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.html.utils.HtmlParserUtils

class BaseUrlTransformer {

    companion object {
        val protocolPrefix: String = "^[a-zA-Z0-9]+://"

        fun addBaseUrl(text: String, baseUrl: String): String {
            val protocol = HtmlParserUtils.getMatches(text, protocolPrefix)
            if (protocol.isNullOrEmpty()) {
                if (Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:").containsMatchIn(text)) {
                    return text
                }
                if (text.startsWith("/")) {
                    val origin = Regex("^[a-zA-Z0-9]+://[^/]+").find(baseUrl)?.value
                    return (origin ?: baseUrl.trimEnd('/')) + text
                }
                return baseUrl + text
            }
            return text
        }

        fun addBaseUrls(blocks: List<Block>, baseUrl: String): List<Block> {
            var mBaseUrl = baseUrl
            // The trailing slash is added here so that relative paths join as path segments.
            // Children receive the base that already ends in a slash.
            if (!mBaseUrl.endsWith("/")) {
                mBaseUrl += "/"
            }

            val outBlocks: MutableList<Block> = mutableListOf()
            blocks.forEach { block ->
                block.url?.also { url -> block.url = addBaseUrl(url, mBaseUrl) }
                block.src?.also { src -> block.src = addBaseUrl(src, mBaseUrl) }
                block.blocks?.also { child -> block.blocks = addBaseUrls(child, mBaseUrl) }
                outBlocks.add(block)
            }
            return outBlocks
        }
    }

}
