/*
 * Renders one card row in a RecyclerView, filling its title, holder name, icon, logo and
 * background from the card and holder name set on the widget before bind runs. A background image,
 * when present, replaces any color gradient with a dark one.
 */
package cz.jalmevel.cityguide.fragment.cards

import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.model.CardType
import cz.jalmevel.cityguide.utils.createGradientFromBaseColor
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.layout_card.view.*

class CardWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {
    var card: Card? = null
    var holderName: String? = null

    override val viewLayoutId = R.layout.layout_card

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the full width and
            // wraps its height.
            layoutParams = RecyclerView.LayoutParams(-1, -2)

            cardTitle.text = card?.title

            // The name row shows only for ID cards, and a null card hides it.
            cardName.visible(card?.cardType == CardType.ID)

            cardName.text = holderName

            val icon = Icon(card?.iconUrl, appContext.getThemeColor(R.attr.listItemIconTintColor))

            // The gradient is set only when the card color converts to a non-null color; otherwise
            // the layout keeps its current background.
            val clr = ColorsUtils.colorFromRGB(card?.color)
            if (clr != null) {
                cardLayout.background = clr.createGradientFromBaseColor()
            }

            val bg = card?.backgroundImage
            if (bg != null) {
                val backgroundIcon = Icon(card?.backgroundImage)
                backgroundImageView.setImageDrawable(backgroundIcon.getDrawable())
                // Runs after the color branch, so a background image overrides the card color with
                // a gradient built from black at 0.2f.
                cardLayout.background = appContext.getETColor(R.color.black, 0.2f).createGradientFromBaseColor()
            }

            cardIcon.setImageDrawable(icon.getDrawable())

            // The logo is always reset to the default drawable, whatever the card.
            cardLogo.setImageResource(R.drawable.icon_default)
        }
    }
}
