/*
 * Sets a TextView's compound drawables from vector resource ids, optionally tinting each one.
 * Every overload packs its arguments into two four-slot arrays ordered left, top, right, bottom
 * and ends in the five-argument version with deleteOriginals true, so sides given no id are
 * cleared. That version loads each non-zero id as a mutated, wrapped VectorDrawableCompat, applies
 * an SRC_IN tint for non-zero colours and reports success as a Boolean.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

object VectorUtils {
    fun setCompoundDrawablesWithIntrinsicBoundsTop(
        ctx: Context, tv: TextView,
        @DrawableRes top: Int,
        tintTop: Int
    ): Boolean {
        // Only the top slot holds an id; the tint copies in the other slots are never read,
        // because slots with id 0 skip tinting.
        return setCompoundDrawablesWithIntrinsicBounds(
            ctx,
            tv,
            intArrayOf(0, top, 0, 0),
            intArrayOf(tintTop, tintTop, tintTop, tintTop),
            true
        )
    }

    fun setCompoundDrawablesWithIntrinsicBoundsRight(
        ctx: Context, tv: TextView,
        @DrawableRes right: Int,
        tintRight: Int
    ): Boolean {
        return setCompoundDrawablesWithIntrinsicBounds(
            ctx,
            tv,
            intArrayOf(0, 0, right, 0),
            intArrayOf(0, 0, tintRight, 0),
            true
        )
    }

    fun setCompoundDrawablesWithIntrinsicBoundsLeft(
        ctx: Context, tv: TextView,
        @DrawableRes left: Int,
        tintLeft: Int
    ): Boolean {
        return setCompoundDrawablesWithIntrinsicBounds(
            ctx,
            tv,
            intArrayOf(left, 0, 0, 0),
            intArrayOf(tintLeft, 0, 0, 0),
            true
        )
    }

    fun setCompoundDrawablesWithIntrinsicBounds(
        ctx: Context, tv: TextView,
        left: Int?,
        tintLeft: Int?,
        right: Int?,
        tintRight: Int?
    ): Boolean {
        // Null ids and tints become 0, which clears that side and skips tinting; top and bottom
        // are always cleared.
        return setCompoundDrawablesWithIntrinsicBounds(
            ctx,
            tv,
            intArrayOf(left ?: 0, 0, right ?: 0, 0),
            intArrayOf(tintLeft ?: 0, 0, tintRight ?: 0, 0),
            true
        )
    }

    fun setCompoundDrawablesWithIntrinsicBounds(
        ctx: Context, tv: TextView,
        @DrawableRes drawableRes: IntArray,
        colorTints: IntArray
    ): Boolean {
        return setCompoundDrawablesWithIntrinsicBounds(ctx, tv, drawableRes, colorTints, true)
    }

    fun setCompoundDrawablesWithIntrinsicBounds(
        ctx: Context, tv: TextView,
        @DrawableRes drawableRes: IntArray,
        colorTints: IntArray,
        deleteOriginals: Boolean
    ): Boolean {
        // Wrong sizes throw rather than return false, because this check sits outside the try.
        if (drawableRes.size != 4 || colorTints.size != 4) {
            throw RuntimeException("Invalid size of arrays drawableRes and colorTints. lenght != 4")
        }
        try {
            val drawables = arrayOfNulls<Drawable>(4)
            // Read before any change so that, with deleteOriginals false, an id of 0 keeps the
            // drawable already in that slot.
            var compoundDrawables = tv.compoundDrawables
            for (i in 0 until 4) {
                if (drawableRes[i] == 0) {
                    if (deleteOriginals) {
                        drawables[i] = null
                    } else {
                        drawables[i] = compoundDrawables[i]
                    }
                } else {
                    // mutate gives this drawable its own state, so tinting it does not recolour
                    // other drawables loaded from the same resource.
                    drawables[i] =
                        VectorDrawableCompat.create(
                            tv.resources,
                            drawableRes[i],
                            tv.context.getTheme()
                        )?.mutate()
                    // If create returned null, the !! throws and the method returns false with the
                    // TextView untouched, since drawables are applied only after the loop.
                    drawables[i] = DrawableCompat.wrap(drawables[i]!!)
                    if (colorTints[i] != 0) {
                        DrawableCompat.setTintMode(drawables[i]!!, PorterDuff.Mode.SRC_IN)
                        DrawableCompat.setTint(drawables[i]!!, colorTints[i])
                    }
                }
            }
            tv.setCompoundDrawablesWithIntrinsicBounds(
                drawables[0],
                drawables[1],
                drawables[2],
                drawables[3]
            )
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
