/*
 * Renders one list row: a title, an optional subtitle, an optional leading icon and an arrow,
 * styled by one of two variants, with an optional click handler. bind sets the content first, then
 * the colors, then the listener. The order matters because tintImage decides from the icon's
 * current visibility, which the icon step has just set. All colors are resolved once per instance
 * from the app context at construction.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.ImageViewCompat

import com.google.android.material.card.MaterialCardView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class ParticipatoryListItemWidget : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    id = -1L,
    idString = "ParticipatoryListItemWidget"
) {
    override val viewLayoutId: Int = R.layout.widget_participatory_list_item

    enum class Variant {
        PRIMARY,
        SECONDARY
    }

    var title: String = ""
    /**
     * A null, empty or whitespace-only subtitle hides the subtitle view and clears its text.
     */
    var subtitle: String? = null
    /**
     * 0 hides the leading icon.
     */
    var iconResId: Int = R.drawable.chevron_right
    var onClick: (() -> Unit)? = null
    /**
     * SECONDARY styling applies when the caller never sets a variant.
     */
    var variant: Variant = Variant.SECONDARY

    
    /**
     * primaryColor and primaryTextColor both resolve the same white color resource. secondaryColor
     * comes from a theme attribute rather than a color resource.
     */
    val primaryColor = getAppContext().getETColor(R.color.white)
    val primaryTextColor =getAppContext().getETColor(R.color.white)
    val secondaryColor = getAppContext().getThemeColor(R.attr.primaryEtColor)
    val secondaryTextColor = getAppContext().getETColor(R.color.black)

    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {
            // Text
            findViewById<TextView>(R.id.titleTextView).text = title

            // Subtitle
            if (subtitle.isNullOrBlank()) {
                findViewById<TextView>(R.id.subtitleTextView).text = ""
                findViewById<TextView>(R.id.subtitleTextView).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.subtitleTextView).text = subtitle
                findViewById<TextView>(R.id.subtitleTextView).visibility = View.VISIBLE
            }

            // Icon
            if (iconResId != 0) {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(iconResId)
                findViewById<ImageView>(R.id.iconImageView).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iconImageView).visibility = View.GONE
            }

            // Apply variant styles
            when (variant) {
                // PRIMARY draws white text and white icons on the theme-derived secondaryColor
                // background. SECONDARY below uses a white background, black text and
                // theme-colored icons.
                Variant.PRIMARY -> {
                    findViewById<MaterialCardView>(R.id.contentCard).setCardBackgroundColor(secondaryColor)
                    findViewById<TextView>(R.id.titleTextView).setTextColor(primaryTextColor)
                    findViewById<TextView>(R.id.subtitleTextView).setTextColor(primaryTextColor)
                    tintImage(findViewById(R.id.iconImageView), primaryTextColor)
                    // bind never sets the arrow's visibility, so whether it gets tinted depends on
                    // the visibility the layout or earlier code gave it.
                    tintImage(findViewById(R.id.arrowImageView), primaryTextColor)
                }
                Variant.SECONDARY -> {
                    findViewById<MaterialCardView>(R.id.contentCard).setCardBackgroundColor(primaryColor)
                    findViewById<TextView>(R.id.titleTextView).setTextColor(secondaryTextColor)
                    findViewById<TextView>(R.id.subtitleTextView).setTextColor(secondaryTextColor)
                    tintImage(findViewById(R.id.iconImageView), secondaryColor)
                    tintImage(findViewById(R.id.arrowImageView), secondaryColor)
                }
            }

            // Click listener
            if (onClick != null) {
                // The lambda reads onClick at click time, so a later null reassignment turns
                // clicks into no-ops without rebinding.
                findViewById<MaterialCardView>(R.id.contentCard).setOnClickListener { onClick?.invoke() }
            } else {
                findViewById<MaterialCardView>(R.id.contentCard).setOnClickListener(null)
            }
        }
    }
    
    /**
     * Sets the tint only on an image that is VISIBLE. For GONE or INVISIBLE it clears the tint,
     * which leaves the drawable's own colors in place.
     */
    private fun tintImage(imageView: ImageView, color: Int) {
        if (imageView.visibility == View.VISIBLE) {
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color))
        } else {
            ImageViewCompat.setImageTintList(imageView, null)
        }
    }
}
