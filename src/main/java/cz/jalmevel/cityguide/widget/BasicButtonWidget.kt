/*
 * Binds a button-style list row from public fields that are set before bind runs. The row has a
 * title with a chosen typeface style, an optional subtitle, an optional leading icon loaded from a
 * URL and tinted, and a trailing arrow that can be hidden. bind calls bindDefault first and then
 * writes every field into the views of the holder's itemView. Icon and subtitle visibility are set
 * on both branches of each check.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getPxToDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_basic_button.view.*

class BasicButtonWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_basic_button

    var title: String = ""
    var subtitle: String? = null
    // Typeface style constant, such as Typeface.BOLD, applied on top of the title view's current
    // typeface.
    var typeFace: Int = Typeface.NORMAL
    // When null, the layout's text colors stay as they are; otherwise this color is used for both
    // title and subtitle.
    var textColor: Int? = null
    var hideArrow: Boolean = false
    // Icon height in pixels. The icon view's width is this plus iconRightMargin, so the view is
    // widened instead of given a layout margin.
    var iconSize = getDp(16)
    var iconRightMargin = getDp(16)
    // Passed to Icon together with iconUrl and only read when iconUrl is non-null.
    var tintColor: Int? = null
    var iconUrl: String? = null

    override fun bind(holder: DynamicViewHolder) {
        val v = holder.itemView
        bindDefault(holder)
        v.titleTextView.typeface = Typeface.create(v.titleTextView.typeface, typeFace)
        // HTML line breaks in the title become plain newlines
        v.titleTextView.text = title.replace(Regex("\\s*<br\\s*/?>\\s*"), "\n")

        // The text_normal dimension in pixels is converted through getPxToDp and then applied in
        // sp units.
        if (RC.hasScalableFont) {
            v.titleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                getPxToDp(appContext.resources.getDimension(R.dimen.text_normal)).toFloat()
            )
        }

        textColor?.let { tc ->
            v.titleTextView.setTextColor(tc)
            v.subtitleTitleTextView.setTextColor(tc)
        }
        v.arrowAppCompactImageView.visible(!hideArrow)

        // With a URL, the icon is shown, drawn from Icon and resized. Without one, it is set to
        // GONE and takes no space.
        iconUrl?.let { url ->
            v.iconAppCompactImageView.visibility = View.VISIBLE
            v.iconAppCompactImageView.setImageDrawable(Icon(url, tintColor).getDrawable())

            v.iconAppCompactImageView.apply {
                val lp = layoutParams
                // With the defaults, width is getDp(16) + getDp(16) and height is getDp(16).
                lp.width = iconSize + iconRightMargin
                lp.height = iconSize
                // Assigning layoutParams again makes the view request a layout with the new size.
                layoutParams = lp
            }
        } ?: run {
            v.iconAppCompactImageView.visibility = View.GONE
        }

        // Text is only assigned when the subtitle is shown, so a hidden view may keep the previous
        // text.
        val subtitleShow = !subtitle.isNullOrBlank()
        if (subtitleShow) v.subtitleTitleTextView.text = subtitle
        v.subtitleTitleTextView.visible(subtitleShow)
    }
}
