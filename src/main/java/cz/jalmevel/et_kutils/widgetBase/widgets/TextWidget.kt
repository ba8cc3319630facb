/*
 * Renders a configurable text item into the R.layout.widget_text layout, whose holder contains an
 * HtmlTextView (R.id.textView) inside a LinearLayout (R.id.contentLinearLayout). bindDefault sets
 * only the text colour. bind pushes every other property onto the views and picks between HTML
 * rendering and plain text by looking at the content of text. The public vars are plain state read
 * on each bind, so a change shows only after the holder is bound again, and getHash exposes text
 * alone.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat

import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils.setCompoundDrawablesWithIntrinsicBounds
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.html.HtmlExtended
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

import org.sufficientlysecure.htmltextview.HtmlAssetsImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * A null idString becomes an empty string before reaching MyDynamicWidget, and -1 is always passed
 * as the first argument.
 */
open class TextWidget(
    idString: String? = null,
) : MyDynamicWidget<DynamicViewHolder>(-1, idString ?: "") {
    var text: String = ""
    open var gravity = Gravity.LEFT
    override val viewLayoutId: Int get() = R.layout.widget_text
    /**
     * Read by bind in the unit held by typedValue, which defaults to pixels; if typedValue is
     * switched to another unit, this value must be given in that unit.
     */
    var textSize = getSp(14f)
    var backgroundColor: Int = appContext.getETColor(R.color.transparent)
    var drawableLeft: Int? = null
    var drawableRight: Int? = null
    var drawableRightColorRes = R.color.black
    var drawableLeftColorRes = R.color.black
    var typedValue = TypedValue.COMPLEX_UNIT_PX
    var textColor: Int? = null
    var textAllCaps = false
    var linkColor: Int? = null
    var linespacingMultiplier: Float? = null
    var fontRes: Int? = null
    /**
     * A Typeface style constant such as Typeface.BOLD, applied on top of the current typeface
     * after fontRes.
     */
    var typeface: Int? = null
    var isHeader: Boolean = false
    /**
     * Runs the base default binding first, then sets textColor, or Defaults.textColor when
     * textColor is null.
     */
    override fun bindDefault(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        if (textColor != null) {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView)
                .setTextColor(textColor!!)
        } else {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView)
                .setTextColor(Defaults.textColor)
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.setBackgroundColor(backgroundColor)
        holder.itemView.findViewById<HtmlTextView>(R.id.textView).gravity = gravity
        // "lnum" is the OpenType feature for lining figures, so digits sit at full capital height.
        holder.itemView.findViewById<HtmlTextView>(R.id.textView).fontFeatureSettings = "lnum"
        // Marks the text view as a heading for accessibility services when isHeader is true, and
        // clears the mark when it is false.
        ViewCompat.setAccessibilityHeading(
            holder.itemView.findViewById<HtmlTextView>(R.id.textView),
            isHeader
        )
        holder.itemView.findViewById<HtmlTextView>(R.id.textView).setTextSize(typedValue, textSize)

        // Text counts as HTML when it holds both '<' and '>' or both "&lt" and "&gt", in any
        // position: "a < b > c" takes the HTML path, while "2 < 3" alone is set as plain text.
        // Empty text always takes the plain path.
        if (text.isNotEmpty() && ((text.contains("<") && text.contains(">")) || (text.contains("&lt") && text.contains(
                "&gt"
            )))
        ) {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView)
                .setHtml(text, HtmlAssetsImageGetter(holder.itemView.findViewById<HtmlTextView>(R.id.textView)))
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).linksClickable = true
            // LinkMovementMethod lets taps on link spans reach the anchor listener below.
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).movementMethod =
                LinkMovementMethod.getInstance()
            // Each tapped anchor opens its href with a VIEW intent. When no activity can handle
            // it, the ActivityNotFoundException is swallowed and nothing happens. Returning true
            // reports the click as handled.
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).setOnClickATagListener { widget: View?, spannedText: String?, href: String? ->
                val browserIntent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(href)
                )
                try {
                    holder.itemView.context.startActivity(browserIntent)
                } catch (e: ActivityNotFoundException) {
                }
                true
            }
        } else {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).text = text
        }
        if (linespacingMultiplier != null) {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).setLineSpacing(
                0f,
                linespacingMultiplier!!
            )
        }
        if (fontRes != null) {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).typeface =
                ResourcesCompat.getFont(holder.itemView.context, fontRes!!)
        }
        // setTypeface(current, style) keeps the family chosen above, from fontRes or the default,
        // and only adds the style, so fontRes has to be applied first.
        if (typeface != null) {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).setTypeface(
                holder.itemView.findViewById<HtmlTextView>(R.id.textView).typeface,
                typeface!!
            )
        }
        linkColor?.let {
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).setLinkTextColor(it)
        }

        holder.itemView.findViewById<HtmlTextView>(R.id.textView).isAllCaps = textAllCaps
        // With a listener, both the layout and the text view get it, so a tap on either runs it.
        // Without one, both are cleared and made non-clickable, so a listener from an earlier bind
        // of the same views does not remain.
        if (onClickListener != null) {
            holder.itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = true
            holder.itemView.findViewById<LinearLayout>(R.id.contentLinearLayout)
                .setOnClickListener(
                    onClickListener
                )
            holder.itemView.findViewById<HtmlTextView>(R.id.textView)
                .setOnClickListener(onClickListener)
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).isClickable = true
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = false
            holder.itemView.findViewById<LinearLayout>(R.id.contentLinearLayout)
                .setOnClickListener(
                    null
                )
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).setOnClickListener(null)
            holder.itemView.findViewById<HtmlTextView>(R.id.textView).isClickable = false
        }

        setCompoundDrawablesWithIntrinsicBounds(holder.itemView.context,
            holder.itemView.findViewById<HtmlTextView>(R.id.textView),
            this.drawableLeft,
            this.drawableLeftColorRes,
            this.drawableRight,
            this.drawableRightColorRes
        )
    }

    /**
     * Only text feeds the hash, so two widgets with equal text but different colours, sizes or
     * listeners give the same value.
     */
    override fun getHash(): String {
        return text
    }

    /**
     * Parses html with HtmlExtended, records its URL spans, copies the result into a
     * SpannableString and runs Linkify with linkifyMask on the copy. The copy has the same
     * characters, so each recorded span's offsets from the parsed text are valid in result: an
     * anchor over characters 4 to 9 is reattached over 4 to 9 with no flags.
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
