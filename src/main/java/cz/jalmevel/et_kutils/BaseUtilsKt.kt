/*
 * Helpers resolve colors, drawables and bitmaps from resources, and each Any-receiver variant
 * passes the context from getAppContext() to its Context version. getETBitmap draws the tinted,
 * mutated drawable from getETDrawable, and getETColor applies withAlpha. The file also holds
 * null-guard helpers and a parcel round-trip copy.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Keeps the RGB bits and replaces the top byte, e.g. 0x80FF0000.withAlpha(255) gives 0xFFFF0000;
 * alpha outside 0..255 throws.
 */
fun Int.withAlpha(alpha: Int): Int {
    require(alpha in 0..255)
    return this and 0x00ffffff or (alpha shl 24)
}

/**
 * alpha is a 0..1 fraction scaled to 0..255 (0.5 gives 127); a fraction above 1 fails withAlpha's
 * check, and that is not caught here. A missing resource returns resId itself as the color.
 */
fun Context.getETColor(resId: Int, alpha: Float? = null): Int {
    return try {
        alpha?.let {
            ContextCompat.getColor(this, resId).withAlpha((it * 255).toInt())
        } ?: ContextCompat.getColor(this, resId)
    } catch (_: Resources.NotFoundException) {
        (resId)
    }
}

fun Any.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(getAppContext(), message, duration).show()
}

fun Any.toast(stringRes: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(getAppContext(), stringRes, duration).show()
}

fun Any.etColor(resId: Int, alpha: Float? = null): Int {
    return getAppContext().getETColor(resId, alpha)
}

fun Context.getETDrawable(resId: Int, tintColor: Int? = null): Drawable? {
    // mutate() gives the drawable its own state so tinting leaves other users of the same resource
    // unchanged; SRC_IN keeps the drawable's shape and alpha but paints it in the tint color.
    return AppCompatResources.getDrawable(this, resId)
        ?.let { originalDrawable ->
            DrawableCompat.wrap(originalDrawable)
                .mutate()
                .apply {
                    tintColor?.let { color ->
                        DrawableCompat.setTintMode(this, PorterDuff.Mode.SRC_IN)
                        DrawableCompat.setTint(this, color)
                    }
                }
        }
}

fun Any.etDrawable(resId: Int, tintColor: Int? = null): Drawable? {
    return getAppContext().getETDrawable(resId, tintColor)
}

fun Context.getETBitmap(drawableRes: Int, tintColor: Int? = null): Bitmap {
    val drawable = getETDrawable(drawableRes, tintColor)

    val canvas = Canvas()
    // The bitmap takes the drawable's intrinsic size: a null drawable throws at !!, and one
    // without an intrinsic size (-1) makes createBitmap throw. Bounds are set before draw so the
    // drawable fills the bitmap.
    val bitmap = Bitmap.createBitmap(
        drawable!!.intrinsicWidth,
        drawable.intrinsicHeight,
        Bitmap.Config.ARGB_8888
    )
    canvas.setBitmap(bitmap)
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    drawable.draw(canvas)
    return bitmap
}

fun Any.etBitmap(drawableRes: Int, tintColor: Int? = null): Bitmap {
    return getAppContext().getETBitmap(drawableRes, tintColor)
}


fun <A, B, R> lets(
    p1: A?,
    p2: B?,
    block: ((p1: A, p2: B) -> R)
): R? {
    // The block runs only when all arguments are non-null; a null result can also come from the
    // block itself.
    return if (p1 != null && p2 != null) {
        block.invoke(p1, p2)
    } else {
        null
    }
}


fun <A, B, C, R> lets(
    p1: A?,
    p2: B?,
    p3: C?,
    block: ((p1: A, p2: B, p3: C) -> R)
): R? {
    return if (p1 != null && p2 != null && p3 != null) {
        block.invoke(p1, p2, p3)
    } else {
        null
    }
}


fun <A, B, C, D, R> lets(
    p1: A?,
    p2: B?,
    p3: C?,
    p4: D?,
    block: ((p1: A, p2: B, p3: C, p4: D) -> R)
): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null) {
        block.invoke(p1, p2, p3, p4)
    } else {
        null
    }
}


fun <A, B, C, D, E, R> lets(
    p1: A?,
    p2: B?,
    p3: C?,
    p4: D?,
    p5: E?,
    block: ((p1: A, p2: B, p3: C, p4: D, p5: E) -> R)
): R? {
    return if (p1 != null && p2 != null && p3 != null && p4 != null && p5 != null) {
        block.invoke(p1, p2, p3, p4, p5)
    } else {
        null
    }
}

fun Parcelable.deepClone(): Parcelable? {
    return parcelableDeepClone(this)
}

fun <T : Parcelable> parcelableDeepClone(objectToClone: T): T {
    var cloned: T = objectToClone
    var parcel: Parcel? = null
    try {
        parcel = Parcel.obtain()
        parcel.writeParcelable(cloned, 0)
        // Writing leaves the position at the end, so it is rewound before reading; the read builds
        // a new instance through the class's creator, and finally recycles the parcel even when a
        // step fails.
        parcel.setDataPosition(0)
        cloned = parcel.readParcelable<T>(cloned::class.java.classLoader) as T
    } finally {
        if (parcel != null) {
            parcel.recycle()
        }
    }
    return cloned
}
