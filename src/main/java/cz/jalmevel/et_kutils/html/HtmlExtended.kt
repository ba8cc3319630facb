package cz.jalmevel.et_kutils.html

import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.LeadingMarginSpan

import androidx.core.text.HtmlCompat

import cz.jalmevel.et_kutils.getDp

import org.xml.sax.XMLReader

/** Html.fromHtml that also renders ordered/unordered (nested) lists and drops the trailing line breaks. */
object HtmlExtended {

    private const val PREFIX = "et_"
    /**
     * Matches opening, closing and self-closing ul/ol/li tags in any case; group 1 is the closing
     * slash, group 4 the self-closing slash, and group 3 (the attributes) is dropped.
     */
    private val listTagRegex = Regex("<(/?)(ul|ol|li)(\\s[^>]*)?(/?)>", RegexOption.IGNORE_CASE)

    fun fromHtml(html: String): Spanned {
        // Html handles ul/li on its own (bullets only), so the list tags are renamed for ListTagHandler
        val source = listTagRegex.replace(html) { "<${it.groupValues[1]}$PREFIX${it.groupValues[2].lowercase()}${it.groupValues[4]}>" }
        // For example, "<OL type=a>" reaches the parser as "<et_ol>" and "</LI>" as "</et_li>".
        val spanned = HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY, null, ListTagHandler())
        val result = SpannableStringBuilder(spanned)
        // Paragraphs and the handler's newLine calls leave line breaks at the end; the loop also
        // stops on an empty result.
        while (result.isNotEmpty() && result.last() == '\n') {
            result.delete(result.length - 1, result.length)
        }
        return result
    }

    private class ListTagHandler : Html.TagHandler {
        /// Open lists: null for unordered, the number of the last item for ordered
        private val lists = ArrayList<IntArray?>()
        /**
         * Stack of the offsets where the open li items start, innermost last.
         */
        private val itemStarts = ArrayList<Int>()

        override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
            when (tag.lowercase()) {
                PREFIX + "ul", PREFIX + "ol" -> {
                    // A new ordered list counts from 0, so its first item is shown as "1. ".
                    if (opening) lists.add(if (tag.lowercase() == PREFIX + "ol") intArrayOf(0) else null)
                    else if (lists.isNotEmpty()) lists.removeAt(lists.size - 1)
                    newLine(output)
                }
                PREFIX + "li" -> if (opening) {
                    newLine(output)
                    // The start is taken before the marker is appended, so the number or bullet is
                    // indented together with the item text.
                    itemStarts.add(output.length)
                    val counter = lists.lastOrNull()
                    if (counter != null) {
                        counter[0]++
                        output.append("${counter[0]}. ")
                    } else {
                        output.append("\u2022 ")
                    }
                } else if (itemStarts.isNotEmpty()) {
                    val start = itemStarts.removeAt(itemStarts.size - 1)
                    newLine(output)
                    // nested items lie inside their parent item's span too, so the margins add up
                    output.setSpan(
                        LeadingMarginSpan.Standard(getDp(12)),
                        start, output.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        private fun newLine(output: Editable) {
            // Never adds a break to empty output or a second break after one.
            if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append('\n')
        }
    }
}
