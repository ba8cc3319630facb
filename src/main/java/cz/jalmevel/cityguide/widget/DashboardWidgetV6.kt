/*
 * Binds a dashboard tile: an optional icon, a title whose size follows the tile's width, an
 * optional pill-shaped bubble, and a background image cut to a shape. For the background,
 * vecBitmap draws the mask shape at the size of the base bitmap, and maskBmp then keeps the base
 * pixels only where the mask is opaque. A shadow may be added after that. The result becomes the
 * tile background, wrapped in a ripple when a click listener is set and used as a plain bitmap
 * otherwise.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color.TRANSPARENT
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.graphics.drawable.toBitmap

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.Floats
import cz.jalmevel.cityguide.utils.dpToSp
import cz.jalmevel.et_kutils.BitmapUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.color
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DashboardWidgetV6 : BasicDashboardWidget()
{

    override val viewLayoutId = R.layout.widget_dashboard7

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView

        this.iconUrl?.apply {
            view.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView)
                    .setImageDrawable(Icon(this, this@DashboardWidgetV6.tint).getDrawable())
        }

        (view.findViewById<ConstraintLayout>(R.id.containerCoordinatorLayout).layoutParams as? ViewGroup.MarginLayoutParams)
                .let {
                    // The title's usable width is computedWidth minus the container's left and
                    // right margins and 8dp. Margins count as 0 when the layout params are not
                    // MarginLayoutParams. For example, 300px with 10px margins and 16px for
                    // getDp(8) leaves 264px.
                    val textViewAvailableSpacePx = this.computedWidth - (it?.leftMargin ?: 0) - (it?.rightMargin ?: 0) - getDp(8) /*4dp on each side*/

                    // The size grows linearly with the usable width in dp. With a
                    // text_tile_constant of 0.1 and 132dp, the size is 13.2.
                    val textSize = Floats.get(R.dimen.text_tile_constant) * DisplayUtils.pxToDp(textViewAvailableSpacePx)

                    // In the scalable branch, sizes go through dpToSp and are set in SP, and the
                    // bubble is fixed at 14. The other branch sets the title in DIP and leaves the
                    // bubble at its layout size.
                    if(RC.hasScalableFont)
                    {
                        view.findViewById<TextView>(R.id.textBubble).setTextSize( TypedValue.COMPLEX_UNIT_SP, 14f.dpToSp() )
                        view.findViewById<TextView>(R.id.textView).setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize.dpToSp() )
                    }
                    else
                    {
                        view.findViewById<TextView>(R.id.textView).setTextSize( TypedValue.COMPLEX_UNIT_DIP, textSize )
                    }
                    view.findViewById<TextView>(R.id.textView).setText( this.section.title )
                }

        // The same padding goes on the left and the right, and the vertical padding is zero.
        with(C.dashboard.dashboardTextHorizonalPadding){
            view.findViewById<TextView>(R.id.textView).setPadding( this, 0, this, 0 )
        }

        // White is used when colorFromRGB returns null for the configured tile text color.
        view.findViewById<TextView>(R.id.textView).setTextColor(
                ColorsUtils.colorFromRGB(RC_UI.colors.dashboardTileTextColor)
                        ?: view.color(R.color.white))

        (view.findViewById<TextView>(R.id.textView).layoutParams as? ViewGroup.MarginLayoutParams)
                ?.apply {
                    // The side margins are 4dp each, and the top margin is dashboardTextTopMargin.
                    // Assigning layoutParams back afterwards makes the view lay out again with
                    // these margins.
                    setMargins(
                            getDp(4),
                            C.dashboard.dashboardTextTopMargin,
                            getDp(4),
                            0
                        )
                }
                .let { view.findViewById<TextView>(R.id.textView).layoutParams = it }

        ///region background mask
        val baseBitmap = backgroundBitmap ?: (RC_UI.getTileIcon().getDrawable()).toBitmap()

        // The mask must match the base bitmap's size, because maskBmp draws both at the origin
        // without scaling.
        val mask = vecBitmap(C.tileBackgroundBitmapMaskShape, baseBitmap.width, baseBitmap.height)

        var maskedBitmap = maskBmp(baseBitmap, mask)

        ///region background shadow
        if (C.tileBackgroundShadowSize > 0) {
            // The shadow is applied only for a positive size. Zero or a negative size leaves the
            // masked bitmap as it is.
            maskedBitmap = BitmapUtils.doShadow(maskedBitmap, C.tileBackgroundShadowSize)
        }
        ///endregion background shadow

        ///region background
        view.findViewById<AppCompatImageView>(R.id.imageTileBg).setBackgroundColor(TRANSPARENT)

        ///endregion background

        view.findViewById<Guideline>(R.id.xGuideline).setGuidelinePercent(C.bubbleXPercent)
        // Both guidelines take fractions of the layout, such as 0.5 for the middle, and they
        // position the bubble.
        view.findViewById<Guideline>(R.id.yGuideline).setGuidelinePercent(C.bubbleYPercent)

        // The bubble is shown only for non-null, non-empty text. Otherwise it is GONE, so it takes
        // up no space.
        if (this.bubbleText != null && this.bubbleText != "") {
            view.findViewById<TextView>(R.id.textBubble).let {
                it.visibility = View.VISIBLE

                val drawable = GradientDrawable()
                drawable.shape = GradientDrawable.RECTANGLE
                // A 999dp radius is larger than any bubble's half-height, so the ends come out
                // fully rounded.
                drawable.cornerRadius = getDp(999f)

                // Without bubbleColor, the GradientDrawable is left unfilled.
                this.bubbleColor?.let { color -> drawable.setColor(color) }

                it.background = drawable
                it.text = this.bubbleText.toString()
                this.bubbleTintColor?.apply { it.setTextColor(this) }
            }
        } else {
            view.findViewById<TextView>(R.id.textBubble).visibility = View.GONE
        }
        // With a listener, the background is a ripple built from the library's ripple color and
        // the masked bitmap. Without one, the run branch sets the bitmap directly.
        onClickListener?.let { onClick ->
            view.findViewById<AppCompatImageView>(R.id.imageTileBg)
                    .background =
                    DrawableUtils.getRippleDrawable(
                            appContext.getETColor(cz.jalmevel.et_kutils.R.color.ripple),
                            BitmapDrawable(appContext.resources, maskedBitmap)
                    )
            // The foreground setter on a plain View exists only from API 23, hence the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.itemView.foreground = null
            }
        } ?: run {
            view.findViewById<AppCompatImageView>(R.id.imageTileBg)
                    .background =
                    BitmapDrawable(appContext.resources, maskedBitmap)
        }
    }

    /**
     * The mask is drawn first, and the source is then drawn over it with SRC_IN. Each source pixel
     * survives scaled by the mask's alpha at that point, so mask alpha 0 gives transparent and
     * alpha 255 gives the source pixel unchanged. The result is ARGB_8888 at the source's size,
     * and any part of the mask outside it is clipped.
     */
    fun maskBmp(source: Bitmap, mask: Bitmap): Bitmap {
        val result: Bitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(result)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        c.drawBitmap(mask, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        c.drawBitmap(source, 0f, 0f, paint)
        paint.xfermode = null

        return result
    }

    /**
     * Renders the drawable stretched to w by h into a new, transparent ARGB_8888 bitmap. If the
     * drawable is null, the bitmap stays fully transparent, and maskBmp would then return an empty
     * image. Bitmap.createBitmap throws when w or h is zero.
     */
    fun vecBitmap(@DrawableRes drawableRes: Int, w: Int, h: Int): Bitmap {
        val vectorDrawable = appContext.getETDrawable(drawableRes)
        val canvas = Canvas()

        val bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bm)
        vectorDrawable?.setBounds(0, 0, w, h)
        vectorDrawable?.draw(canvas)

        return bm
    }

}
