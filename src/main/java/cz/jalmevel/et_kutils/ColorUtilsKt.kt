/*
 * Resolves theme attributes to a color int or a ColorStateList.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue

import androidx.annotation.AttrRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

fun Context.getThemeColor(@AttrRes attr: Int, alpha: Float? = null): Int {
    val typedValue = TypedValue()
    this.theme.resolveAttribute(attr, typedValue, true)
    // With an alpha fraction, a referenced color resource is looked up, because typedValue.data
    // holds the color only for inline values. Without an alpha, typedValue.data is returned as is.
    return alpha?.let { (if (typedValue.resourceId != 0) ContextCompat.getColor(this, typedValue.resourceId) else typedValue.data).withAlpha((it * 255).toInt()) }
        ?: typedValue.data.apply { println("XXXX color: ${typedValue.type}") }
}

// Resolves a theme attribute to a ColorStateList, or null when the attribute is not set
fun Context.getColorStateListFromAttr(@AttrRes attr: Int): ColorStateList? {
    val typedValue = TypedValue()
    if (!this.theme.resolveAttribute(attr, typedValue, true)) {
        return null
    }
    // A resource reference may point to a selector, so it is loaded as a list; an inline color
    // becomes a single-color list.
    return if (typedValue.resourceId != 0) {
        AppCompatResources.getColorStateList(this, typedValue.resourceId)
    } else ColorStateList.valueOf(typedValue.data)
}
