package cz.jalmevel.et_kutils.html.parser

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.et_kutils.html.parser.blockparser.BlockParserFactory
import cz.jalmevel.et_kutils.html.parser.transform.BaseUrlTransformer

/**
The main HTML parser.

- It can work on strings or already tokenised HTML code.
- It can optionally transform all relative URLs to absolute for `a` and `img` tags.
- It supports custom BlockParsers to transform any tags you need.
- It contains a space trimming functionality to remove unneccessary spaces from the beginning and the end of the resulting HTML.
*/
class HTMLParser(var customParsers: List<BlockParserFactory> = listOf()) {

    val protocolPrefix = "^[a-zA-Z0-9]+:"

    /**
     * Parse HTML string into block DTOs serialized as JSON.
     *
     * - Parameters:
     *   - html: The HTML string.
     *   - baseUrl: Optional baseURL that will be used to replace all relative URLs for `a` and `img` tags.
     * - Returns: The resulting block DTOs as a JSON string.
     */
    fun parseToString(html: String, baseUrl: String? = null): String {
        val content =  parseHtml(html, baseUrl)
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        // List<Block> is erased at runtime, so Moshi needs an explicit parameterized type to pick
        // the element adapter.
        val type = Types.newParameterizedType(
            List::class.java,
            Block::class.java
        )
        val jsonAdapter = moshi.adapter<List<Block>>(type)
        return jsonAdapter.toJson(content)
    }

    /**
     * Parse HTML string into block DTOs.
     *
     * - Parameter baseUrl: Optional baseURL that will be used to replace all relative URLs for `a` and `img` tags.
     * - Returns: The resulting block DTOs.
     */
     fun parseHtml(html: String, baseUrl: String? = null): List<Block> {
        val tokens = TokenExtractor(html).parse()
        return parseTokens(tokens, baseUrl)
    }

    /**
     * Parse tokens into block DTOs.
     *
     * - Parameter baseUrl: Optional baseURL that will be used to replace all relative URLs for `a` and `img` tags.
     * - Returns: The resulting block DTOs.
     */
    fun parseTokens(tokens: List<Token>, baseUrl: String?): List<Block> {
        var result = mutableListOf<Block>()
        // Built-in factories come first, so a custom factory only sees tokens that no built-in
        // factory matches.
        val allParsers = BlockParserFactory.parsers + customParsers

        val parser = TokenParser(tokens.toMutableList())
        while (true) {
            if (parser.isEmpty()) break
            val token = parser.getNext()
            if (token == null) break
            // Only closing tags that no block parser consumed reach here, and they are dropped.
            if (token.isClosing) continue

            var didParse = false
            // The first matching factory wins, so the order of the list decides which parser
            // handles a tag.
            loop@ for (factory in allParsers) {
                if (!factory.isMatch(token)) continue

                didParse = true
                // The factory receives the shared TokenParser and every factory, so it can consume
                // the following tokens and parse nested tags itself.
                val blockParser = factory.instantiate(allParsers, parser, token)
                result = result.plus(
                    blockParser.parse()
                ).toMutableList()
                break@loop
            }

            if (!didParse) {
                // An unmatched head, script or style tag skips everything up to its closing tag.
                // Other unmatched tags are dropped, but their children are still parsed.
                if (token.tag.isSkipContentTag) {
                    parser.skipUntil(token.tag, true)
                }
            }
        }

        val finalResult = if (baseUrl != null) BaseUrlTransformer.addBaseUrls(result, baseUrl) else result

        // Base URLs are added before trimming, so the trimmer sees the transformed list.
        return SpaceTrimmer.trimSpaces(finalResult)
    }

}
