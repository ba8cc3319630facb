/*
 * Renders a text item into the same widget_text layout as TextWidget, but hands HTML-like text to
 * TextWidgetUtils.linkifyTextViewEmails together with toolbarColor and onLinkClick instead of
 * setting it on the view itself. bindDefault applies the text colour, and bind applies the rest of
 * the public state on every call. Text size is always taken as pixels, and the background is
 * changed only when a colour is set. After the listener is attached or cleared, click
 * accessibility for the row goes to handleClickAccessibility.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.TextWidgetUtils
import cz.jalmevel.et_kutils.VectorUtils.setCompoundDrawablesWithIntrinsicBounds
import cz.jalmevel.et_kutils.html.HtmlExtended
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

import org.sufficientlysecure.htmltextview.HtmlTextView

open class TextWidgetWithChromeTab() : MyNoIdDynamicWidget<DynamicViewHolder>() {
    var text: String = ""
    open var forceHtml = false
    /**
     * Callback passed on for link taps along with a type code; its Boolean result is consumed by
     * TextWidgetUtils, not here.
     */
    var onLinkClick: ((url: String, type: Int) -> Boolean)? = null
    open var gravity = Gravity.LEFT
    override val viewLayoutId: Int get() = R.layout.widget_text
    /**
     * Always applied with COMPLEX_UNIT_PX, so any new value must already be in pixels; the default
     * converts 14 sp.
     */
    var textSizePx = DisplayUtils.spToPx(14f)
    /**
     * Null leaves the item view's background as it is.
     */
    var backgroundColor: Int? = null
    /**
     * Not drawn by this class; it is only forwarded to TextWidgetUtils.linkifyTextViewEmails.
     */
    var toolbarColor: Int = Color.WHITE
    var drawableLeft: Int? = null
    var drawableRight: Int? = null
    var drawableRightColorRes = R.color.black
    var drawableLeftColorRes = R.color.black
    var textColor: Int? = null
    var textAllCaps = false
    var linkColor: Int? = null
    var linespacingMultiplier: Float? = null
    var fontRes: Int? = null
    var typeface: Int? = null
    override fun bindDefault(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        // Uses textColor when set, else Defaults.textColor.
        holder.itemView.findViewById<HtmlTextView>(R.id.textView).setTextColor(textColor ?: Defaults.textColor)
    }
    override fun bind(holder: DynamicViewHolder) {
        backgroundColor?.let {
            holder.itemView.setBackgroundColor(backgroundColor!!)
        }
        holder.itemView.findViewById<HtmlTextView>(R.id.textView).gravity = gravity
        holder.itemView.findViewById<HtmlTextView>(R.id.textView).fontFeatureSettings = "lnum"
        holder.itemView.findViewById<HtmlTextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        // The HTML path is taken when forceHtml is set, when the text holds both '<' and '>', both
        // "&lt;" and "&gt;", or any "&nbsp;". Unlike TextWidget, the entities need their
        // semicolons, so "x &lt y &gt" stays plain here unless forceHtml is set. Empty text is
        // always plain, even with forceHtml.
        if (text.isNotEmpty() && (forceHtml || (text.contains("<") && text.contains(">")) || (text.contains("&lt;") && text.contains(
                "&gt;"
            )) ||
            (text.contains("&nbsp;")))
        ) {
            TextWidgetUtils.linkifyTextViewEmails(holder.itemView.findViewById<HtmlTextView>(R.id.textView), text, toolbarColor, onLinkClick)

        } else {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).text = text
        }
        if (linespacingMultiplier != null) {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).setLineSpacing(
                0f,
                linespacingMultiplier!!
            )
        }
        // The style is combined with the current typeface. The fontRes block that follows then
        // replaces the typeface, so when both are set the view ends with the typeface loaded from
        // fontRes.
        if (typeface != null) {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).setTypeface(
                holder.itemView.findViewById<HtmlTextView>(R.id.textView).typeface,
                typeface!!
            )
        }
        if (this.fontRes != null) {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).typeface =
                ResourcesCompat.getFont(holder.itemView.context, this.fontRes!!)
        }

        linkColor?.let {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).setLinkTextColor(it)
        }
        holder.itemView.findViewById<HtmlTextView>(R.id.textView).isAllCaps = textAllCaps
        // The listener goes on the layout only; unlike TextWidget, the text view itself is not
        // given it here.
        if (onClickListener != null) {
            holder.itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = true
            holder.itemView.findViewById<LinearLayout>(R.id.contentLinearLayout)
                .setOnClickListener(
                    onClickListener
                )
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = false
            holder.itemView.findViewById<LinearLayout>(R.id.contentLinearLayout)
                .setOnClickListener(
                    null
                )
        }

        // Receives the item view and the text view after the listener has been set or cleared.
        handleClickAccessibility(holder.itemView, holder.itemView.findViewById<HtmlTextView>(R.id.textView) )
        setCompoundDrawablesWithIntrinsicBounds(holder.itemView.context,
            holder.itemView.findViewById<HtmlTextView>(R.id.textView),
            this.drawableLeft,
            this.drawableLeftColorRes,
            this.drawableRight,
            this.drawableRightColorRes
        )
    }


    /**
     * Same steps as in TextWidget: the parsed anchors are recorded, Linkify runs on an
     * equal-length copy, and each anchor is put back at its original offsets with no flags.
     */
    private fun linkifyHtml(html: String, linkifyMask: Int): Spannable {
        val text: Spannable = SpannableStringBuilder(HtmlExtended.fromHtml(html))
        val urls = text.getSpans(0, text.length, URLSpan::class.java)
        val result: Spannable = SpannableString(text)
        Linkify.addLinks(result, linkifyMask)

        // Put back the original URL spans that Linkify removed
        val spans: Array<out URLSpan> = urls
        val count = urls.size
        for (index in 0 until count) {
            val span: URLSpan = spans[index]
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            result.setSpan(span, start, end, 0 as Int)
        }
        return result
    }
}
