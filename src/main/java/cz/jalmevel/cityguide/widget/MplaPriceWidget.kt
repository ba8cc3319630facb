/*
 * Renders one MplaItem as a clickable card with its label, a day-and-time range, and a price with
 * currency. bindDefault paints the row background and applies the padding values as margins of the
 * inner card. bind reads priceListItem on every call and fills the three texts, then attaches
 * onClickListener. If priceListItem or any field it reads is null, StringBuilder.append writes the
 * text null into that part of the output.
 */
package cz.jalmevel.cityguide.widget

import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MplaItem
import cz.jalmevel.cityguide.utils.isToday
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.et_kutils.isTommorow

class MplaPriceWidget: MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_mpla_price

    var priceListItem: MplaItem? = null

    override fun bindDefault(holder: DynamicViewHolder) {
        holder.itemView.apply {
            // Each styling value falls back to its Defaults counterpart when this widget's own
            // value is unset.
            setBackgroundColor(bgColor ?: Defaults.backgroundColor)

            // The cast yields null when the card's parent does not use FrameLayout params, and the
            // margins are then not set.
            val params = findViewById<MaterialCardView>(R.id.cardView).layoutParams as? FrameLayout.LayoutParams
            params?.let {
                params.setMargins(
                    paddingLeftPx ?: Defaults.paddingLeft,
                    paddingTopPx ?: Defaults.paddingTop,
                    paddingRightPx ?: Defaults.paddingTop,
                    paddingBottomPx ?: Defaults.paddingBottom
                )
            }
            findViewById<MaterialCardView>(R.id.cardView).layoutParams = params
        }

    }

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<MaterialCardView>(R.id.cardView).setOnClickListener(onClickListener)

            findViewById<TextView>(R.id.timeTextView).text = priceListItem?.label

            // The range starts with a day word: the today label, the tomorrow label, or else the
            // weekday name from pattern EEEE. Then come from and to, each formatted with FMT_HH_MM
            // and joined by a hyphen, with one space after the day word.
            findViewById<TextView>(R.id.timeRangeTextView).text = StringBuilder()
                .append(
                    if (priceListItem?.from?.isToday() == true) "Dnes"
                    else if (priceListItem?.from?.isTommorow() == true) "Zítra"
                    else priceListItem?.from?.toString("EEEE")
                )
                .append(' ')
                .append(priceListItem?.from?.toString(FormatterUtils.FMT_HH_MM))
                .append('-')
                .append(priceListItem?.to?.toString(FormatterUtils.FMT_HH_MM))
                .toString()

            // Price and currency are joined by one space, so price 50 with currency Kč gives 50
            // Kč.
            findViewById<TextView>(R.id.priceTextView).text = StringBuilder()
                .append(priceListItem?.price)
                .append(' ')
                .append(priceListItem?.currency)
                .toString()
        }
    }
}
