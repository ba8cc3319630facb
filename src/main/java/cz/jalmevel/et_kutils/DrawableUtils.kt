package cz.jalmevel.et_kutils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class DrawableUtils {
    companion object {
        /**
         * Gets rippleDrawable with specified pressedColor and backgroundDrawable
         * @param backgroundDrawable - content of rippleDrawable
         * @param pressedColor - color displayed on ripple touch
         */
        fun getRippleDrawable(@ColorInt pressedColor: Int, backgroundDrawable: Drawable): RippleDrawable =
            RippleDrawable(getPressedState(pressedColor), backgroundDrawable, null)
        /**
         * Gets ColorStateList with specified pressedColor
         */
        fun getPressedState(@ColorInt pressedColor: Int): ColorStateList {
            // The only state set is empty, and an empty set matches every state, so pressedColor
            // applies in any view state.
            val states = arrayOf(intArrayOf())
            val colors = intArrayOf(pressedColor)
            return ColorStateList(states, colors)
        }

        /**
         * Gets drawable tinted with colorID
         */
        fun getTintedDrawable(context: Context, drawableId: Int, colorId: Int): Drawable {
            val color = ContextCompat.getColor(context, colorId)
            // Fails with NullPointerException if getDrawable returns null.
            val drawable = ContextCompat.getDrawable(context, drawableId)!!.apply {
                // Mutating first keeps the tint off other drawables loaded from the same resource.
                mutate()
                DrawableCompat.setTint(this, color)
            }
            return drawable
        }

        /**
         * Sets or replace drawables of textView
         * @param textView - textView to set drawables into
         * @param start - set start drawable
         * @param top - set top drawable
         * @param end - set end drawable
         * @param bottom - set bottom drawable
         */
        fun setCompoundDrawables(
            textView: TextView,
            start: Drawable? = null,
            top: Drawable? = null,
            end: Drawable? = null,
            bottom: Drawable? = null
        ) {
            // All four sides are set on every call, so any side passed as null is cleared. Start
            // and end follow the layout direction.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                start,
                top,
                end,
                bottom
            )
        }
    }
}
