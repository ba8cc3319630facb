/*
 * Draws a card with a title and a cancel icon, identified by idStr with -1 passed as the numeric
 * id. bindDefault applies background and padding and wires the card click. On API 23 and up, it
 * gives the card the theme's selectableItemBackground as foreground only when a listener exists.
 * bind then sets the title and the card's accessibility description. When RC.hasScalableFont is
 * on, bind also resizes the title.
 */
package cz.jalmevel.cityguide.widget

import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class NewFilterEventWidget(idStr: String): MyDynamicWidget<DynamicViewHolder>(-1, idStr) {

    override val accessibilityListCountable: Boolean = false

    override val viewLayoutId: Int
        get() = R.layout.widget_new_filter_event

    var title: String? = null

    override fun bindDefault(holder: DynamicViewHolder) {
        holder.itemView.apply {
            setBackgroundColor(bgColor ?: Defaults.backgroundColor)

            setPadding(
                paddingLeftPx ?: Defaults.paddingLeft,
                paddingTopPx ?: Defaults.paddingTop,
                paddingRightPx ?: Defaults.paddingTop,
                paddingBottomPx ?: Defaults.paddingBottom
            )

            findViewById<CardView>(R.id.cardView).setOnClickListener(onClickListener)

            // View.setForeground is available on every View only from API 23, so older devices
            // skip this block entirely.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(onClickListener != null) {
                    val value = TypedValue()
                    findViewById<CardView>(R.id.cardView).context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                    findViewById<CardView>(R.id.cardView).foreground = ContextCompat.getDrawable(context, value.resourceId)
                } else {
                    // This branch clears the foreground of the row view itself, not of the card.
                    foreground = null
                }
            }

            // The cancel icon is hidden from accessibility services, so only the card's
            // contentDescription is announced.
            findViewById<ImageView>(R.id.cancelButton).also { cancelButton ->
                cancelButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            }
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.titleTextView).text = title
            findViewById<CardView>(R.id.cardView).contentDescription = accessibilityContentDescription

            // zvetseni pisma
            if(RC.hasScalableFont) {
                // getDimension returns pixels, pxToDp converts them back to a plain number, and
                // that number is applied as SP, which the system scales by the user's font-size
                // setting.
                findViewById<TextView>(R.id.titleTextView).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    appContext.resources.getDimension(R.dimen.text_normal).pxToDp
                )
            }
        }
    }
}
