/*
 * Text helpers: one strips accents and unwanted characters, the others turn HTML into clickable
 * text. In that text, HTML anchors become SafeURLSpan and Linkify finds plain addresses and web
 * links.
 */
package cz.jalmevel.et_kutils

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.widget.TextView
import cz.jalmevel.et_kutils.html.HtmlExtended
import java.text.Normalizer

class StringUtils {
    companion object {
        /**
         * NFD splits accented letters into base letter plus mark, then the pattern removes every
         * character it matches, so "Čaj ö!" becomes "Cajo".
         */
        fun normalize(value: String, pattern: String = "[^a-zA-Z0-9_]"): String {
            val norm = Normalizer.normalize(value, Normalizer.Form.NFD)
            return norm.replace(pattern.toRegex(), "")
        }

        fun linkifyHtml(html: String, linkifyMask: Int, toolbarColor: Int): Spannable {
            val htmlText = HtmlExtended.fromHtml(html)
            val links = SpannableStringBuilder(htmlText)

            // Anchor spans are read from links first because Linkify.addLinks removes existing
            // URLSpans from the text it is given; their offsets still fit the copy.
            val spans = links.getSpans(0, links.length, URLSpan::class.java)
            val linkifiedText = SpannableString(links)

            Linkify.addLinks(linkifiedText, linkifyMask)

            for (span in spans) {
                val end = links.getSpanEnd(span)
                val start = links.getSpanStart(span)
                val url = span.url

                linkifiedText.setSpan(SafeURLSpan(url, toolbarColor), start, end, 0)
            }

            return linkifiedText
        }

        fun linkifyTextViewEmails(tv: TextView, text: String, toolbarColor: Int) {
            tv.text = linkifyHtml(text, Linkify.EMAIL_ADDRESSES or Linkify.WEB_URLS, toolbarColor)
            tv.setLinksClickable(true)
            tv.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
