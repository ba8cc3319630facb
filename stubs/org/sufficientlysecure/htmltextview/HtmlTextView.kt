// Stand-in for org.sufficientlysecure:html-textview's HtmlTextView (library not served here): shows HTML through Html.fromHtml and reports link clicks to OnClickATagListener.
package org.sufficientlysecure.htmltextview

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

fun interface OnClickATagListener {
    /** Returns true when the click was handled, false to let the link open as usual. */
    fun onClick(widget: View?, spannedText: String?, href: String?): Boolean
}

open class HtmlTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var onClickATagListener: OnClickATagListener? = null

    fun setOnClickATagListener(onClickATagListener: OnClickATagListener?) {
        this.onClickATagListener = onClickATagListener
    }

    fun setHtml(html: String, imageGetter: Html.ImageGetter?) {
        // No tag handler is passed to Html.fromHtml here, so tags that Html does not know are
        // dropped, unlike the library's HtmlTextView, which adds its own handler for lists, code
        // and tables.
        val spanned = SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null))
        spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { span ->
            val start = spanned.getSpanStart(span)
            val end = spanned.getSpanEnd(span)
            val flags = spanned.getSpanFlags(span)
            val linkText = spanned.subSequence(start, end).toString()
            spanned.removeSpan(span)
            spanned.setSpan(object : URLSpan(span.url) {
                override fun onClick(widget: View) {
                    val handled = onClickATagListener?.onClick(widget, linkText, url) ?: false
                    if (!handled) super.onClick(widget)
                }
            }, start, end, flags)
        }
        text = spanned
        movementMethod = LinkMovementMethod.getInstance()
    }
}
