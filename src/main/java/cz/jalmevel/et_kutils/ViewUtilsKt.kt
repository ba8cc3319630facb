/*
 * View extensions that resolve colours and tinted drawables through the view's context.
 * visible(false) uses GONE, so the view also gives up its layout space.
 */
package cz.jalmevel.et_kutils

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

fun View.color(colorId:Int, alpha:Int = 100) = ColorUtils.getColor(context,colorId,alpha)
fun View.tintedDrawable(@DrawableRes drawableId:Int,@ColorRes colorId:Int) = DrawableUtils.getTintedDrawable(context,drawableId,colorId)
fun View.visible(enable:Boolean) { visibility = if (enable) View.VISIBLE else View.GONE }
