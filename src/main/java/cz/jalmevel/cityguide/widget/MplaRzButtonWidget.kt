/*
 * Shows a single text on a clickable CardView, styled the same way as the price card. bindDefault
 * sets the row background and turns the padding values into margins of the card. bind sets the
 * text and reattaches the click listener each time the holder is bound.
 */
package cz.jalmevel.cityguide.widget

import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class MplaRzButtonWidget: MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_mpla_rz

    var text: String? = null

    override fun bindDefault(holder: DynamicViewHolder) {
        holder.itemView.apply {
            setBackgroundColor(bgColor ?: Defaults.backgroundColor)

            // Margins are set on the card rather than padding on the row, so the row's background
            // colour shows around the card. The step is skipped when the card's params are not
            // FrameLayout params.
            val params = findViewById<CardView>(R.id.cardView).layoutParams as? FrameLayout.LayoutParams
            params?.let {
                params.setMargins(
                    paddingLeftPx ?: Defaults.paddingLeft,
                    paddingTopPx ?: Defaults.paddingTop,
                    paddingRightPx ?: Defaults.paddingTop,
                    paddingBottomPx ?: Defaults.paddingBottom
                )
            }
            findViewById<CardView>(R.id.cardView).layoutParams = params
        }

    }

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.textView).text = text
            // Setting the listener on every bind makes a recycled holder take this widget's
            // onClickListener, including a null one.
            findViewById<CardView>(R.id.cardView).setOnClickListener(onClickListener)
        }
    }
}
