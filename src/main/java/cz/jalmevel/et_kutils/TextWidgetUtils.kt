/*
 * Turns HTML into clickable text. linkifyHtml parses it with HtmlExtended and replaces each
 * existing URLSpan with a SafeURLSpan carrying the toolbar colour and optional callback. It then
 * adds Linkify-detected links where no link exists yet. linkifyTextViewEmails puts the result for
 * web and email links into a TextView and installs LinkMovementMethod so taps reach the spans.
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

class TextWidgetUtils {

    companion object {

        fun linkifyHtml(html: String, linkifyMask: Int,toolbarColor: Int, fnc :((String,Int) -> Boolean)? = null  ): Spannable {

            val text = SpannableStringBuilder(HtmlExtended.fromHtml(html))
            val currentSpans = text.getSpans(0, text.length, URLSpan::class.java)
            val buffer = SpannableString(text)

            for (span in currentSpans) {
                val end = text.getSpanEnd(span)
                val start = text.getSpanStart(span)
                buffer.removeSpan(span)
                val urlString = span.url

                buffer.setSpan(SafeURLSpan(urlString, toolbarColor,fnc), start, end, 0)
            }

            // Linkify runs on its own copy of the original text, so its detected spans can be
            // checked against buffer before copying.
            val linked = SpannableString(text)
            if (Linkify.addLinks(linked, linkifyMask)) {
                for (span in linked.getSpans(0, linked.length, URLSpan::class.java)) {
                    val start = linked.getSpanStart(span)
                    val end = linked.getSpanEnd(span)
                    // Ranges already covered by a converted HTML link are skipped, so an anchor
                    // tag wins over a URL detected inside it.
                    if (buffer.getSpans(start, end, URLSpan::class.java).isEmpty()) {
                        buffer.setSpan(SafeURLSpan(span.url, toolbarColor, fnc), start, end, 0)
                    }
                }
            }

            return buffer
        }

        fun linkifyTextViewEmails(tv: TextView, text: String, toolbarColor: Int ,fnc: ((String,Int) -> Boolean)? = null ) {
            tv.text = linkifyHtml(text,Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES, toolbarColor = toolbarColor,fnc = fnc)
            tv.setLinksClickable(true)
            tv.movementMethod = LinkMovementMethod.getInstance()
        }
    }



}
