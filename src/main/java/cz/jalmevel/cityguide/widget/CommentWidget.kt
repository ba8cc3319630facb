/*
 * Shows one Comment on a card with configurable background and text colors and an optional
 * long-click handler. Callers set the properties before bind reads them. getHash exposes the
 * comment's updateDate, which stays null until a comment is set. The id passed in also becomes the
 * string id unless idStr is given, so id 42 yields "42".
 */
package cz.jalmevel.cityguide.widget

import android.os.Build
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.Comment
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import kotlinx.android.synthetic.main.widget_comment.view.*

class CommentWidget(id: Long, idStr: String? = null) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, idStr ?: id.toString()) {

    var comment: Comment? = null

    override val viewLayoutId = R.layout.widget_comment

    var longClickListener: View.OnLongClickListener? = null

    // These hold resolved color ints, not resource ids, and go directly to the card and text view.
    var backgroundColor: Int = appContext.getETColor(R.color.white)
    var tintColor: Int = appContext.getETColor(R.color.black)

    override fun getHash(): String? {
        return comment?.updateDate
    }


    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.run {

            // card click colors
            if (longClickListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and above with a long-click handler set, the theme's
                // selectableItemBackground is resolved to a resource id and loaded as the card
                // foreground to give touch feedback. Otherwise the foreground is not touched.
                val value = TypedValue()
                cardView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                cardView.setForeground(ContextCompat.getDrawable(holder.itemView.context, value.resourceId))
            }

            // A null listener clears any handler left from an earlier bind.
            cardView?.setOnLongClickListener(longClickListener)

            cardView.setCardBackgroundColor(backgroundColor)
            textView.setTextColor(tintColor)
            textView.text = comment?.text ?: "tetedaed asd asdgasd asd ashdas da sdagd ad ahd a da d ad asdh ashd abdjajd ajhd asjd asd asd as dasd as das das das"
        }
    }

}
