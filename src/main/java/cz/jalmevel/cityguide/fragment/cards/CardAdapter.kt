/*
 * Binds a list of Card models to RecyclerView rows that all use one card layout.
 * onCreateViewHolder inflates a plain holder. onBindViewHolder looks up each child view by id on
 * every bind and fills in the title, holder name, icon, background and touch foreground. Clicking
 * a row passes its Card to the supplied callback.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.model.CardType
import cz.jalmevel.cityguide.utils.createGradientFromBaseColor
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible

/**
 * holderName is shared by every row but is shown only on cards whose type is ID.
 */
class CardAdapter(private val items: List<Card>,
                  val holderName: String?,
                  val onItemClick: (Card) -> Unit) :
    RecyclerView.Adapter<CardAdapter.CardViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_card, parent, false)
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val item = items[position]

        holder.itemView.apply {
            // The listener captures the item from this bind, so a recycled view reports the Card
            // it currently shows.
            setOnClickListener { onItemClick(item) }

            findViewById<TextView>(R.id.cardTitle).text = item.title
            findViewById<TextView>(R.id.cardName).visible(item.cardType == CardType.ID)
            findViewById<TextView>(R.id.cardName).text = holderName
            findViewById<ImageView>(R.id.cardIcon).setImageDrawable(Icon(
                url = item.iconUrl,
                tint = (appContext.getThemeColor(R.attr.listItemIconTintColor))).getDrawable())
            // The logo, background image and layout background are reset first because recycled
            // views keep values from earlier items.
            findViewById<ImageView>(R.id.cardLogo).setImageResource(R.drawable.icon_default)
            findViewById<ImageView>(R.id.backgroundImageView).setImageDrawable(null)
            findViewById<RelativeLayout>(R.id.cardLayout).background = null
            ColorsUtils.colorFromRGB(item.color)?.let {
                findViewById<RelativeLayout>(R.id.cardLayout).background = it.createGradientFromBaseColor()
            }
            // When a background image exists, its dark gradient replaces any color gradient set
            // just above, so the image takes precedence over item.color.
            item.backgroundImage?.let {
                findViewById<ImageView>(R.id.backgroundImageView).setImageDrawable(Icon(url = it).getDrawable())
                findViewById<RelativeLayout>(R.id.cardLayout).background = appContext.getETColor(R.color.black, 0.2f).createGradientFromBaseColor()
            }

            // Resolves the theme's selectableItemBackground attribute to a resource id and loads
            // it as the card's foreground for touch feedback.
            val typedValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
            val backgroundResource = typedValue.resourceId
            val drawable: Drawable? = ContextCompat.getDrawable(context, backgroundResource)
            findViewById<MaterialCardView>(R.id.cardView).foreground = drawable
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The holder keeps no view references, so every lookup happens in onBindViewHolder.
     */
    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
