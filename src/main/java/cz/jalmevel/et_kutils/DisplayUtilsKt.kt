/*
 * Wraps DisplayUtils in extension properties and functions so callers can write conversions such
 * as 16.dp on Int, Float or Double, read display sizes and hide or show the soft keyboard from an
 * Activity. Each numeric property calls the DisplayUtils overload of the same type, so the result
 * keeps the receiver's type. The file-level JvmName sets the Java class name these members compile
 * into.
 */
@file:JvmName("DisplayUtilsKt")

package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * sp and spToPx make the same DisplayUtils call and so return equal values, as do dp and dpToPx
 * below.
 */
val Int.sp: Int get() = DisplayUtils.spToPx(this)
val Float.sp: Float get() = DisplayUtils.spToPx(this)
val Double.sp: Double get() = DisplayUtils.spToPx(this)

val Int.dp: Int get() = DisplayUtils.dpToPx(this)
val Float.dp: Float get() = DisplayUtils.dpToPx(this)
val Double.dp: Double get() = DisplayUtils.dpToPx(this)

val Int.dpToPx: Int get() = DisplayUtils.dpToPx(this)
val Float.dpToPx: Float get() = DisplayUtils.dpToPx(this)
val Double.dpToPx: Double get() = DisplayUtils.dpToPx(this)
val Int.pxToDp: Int get() = DisplayUtils.pxToDp(this)
val Float.pxToDp: Float get() = DisplayUtils.pxToDp(this)
val Double.pxToDp: Double get() = DisplayUtils.pxToDp(this)
val Int.spToPx: Int get() = DisplayUtils.spToPx(this)
val Float.spToPx: Float get() = DisplayUtils.spToPx(this)
val Double.spToPx: Double get() = DisplayUtils.spToPx(this)
val Int.pxToSP: Int get() = DisplayUtils.pxToSp(this)
val Float.pxToSP: Float get() = DisplayUtils.pxToSp(this)
val Double.pxToSP: Double get() = DisplayUtils.pxToSp(this)

fun Activity.getDispleyWidthPx(): Int = DisplayUtils.getDisplayWidthPx(this)
fun Activity.getDispleyHeightPx(): Int = DisplayUtils.getDisplayHeightPx(this)
fun Activity.getStatusBarHeight(): Int = DisplayUtils.getStatusBarHeight(this)
/**
 * Does nothing unless the Context is an Activity. The keyboard is hidden only when the focused
 * view has a window token, but focus is cleared whenever any view is focused.
 */
fun Context.hideSoftKeyboard2(){
    this.let{
        it as? Activity
    }?.let{
        it.currentFocus?.let { view->
            view.windowToken?.let{
                val imm = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it, 0)
            }
        }
    }
    this.let {
        it as? Activity
    }?.currentFocus?.clearFocus()
}
inline fun Activity.hideSoftKeyboard() = DisplayUtils.hideSoftKeyboard(this)
inline fun Activity.showSoftKeyboard() = DisplayUtils.showSoftKeyboard(this)
val Double.px: Double get() = this
val Float.px: Float get() = this
val Int.px: Int get() = this

// The getter forms of the properties above, as the callers write them.
@JvmName("dpOf") fun getDp(value: Int): Int = value.dp
@JvmName("dpOf") fun getDp(value: Float): Float = value.dp
/**
 * An extension receiver compiles to a first parameter, so Int.getDp() needs a JvmName that differs
 * from getDp(Int) to avoid a JVM signature clash.
 */
@JvmName("dpOfInt") fun Int.getDp(): Int = dp
@JvmName("dpOfFloat") fun Float.getDp(): Float = dp
@JvmName("spOf") fun getSp(value: Int): Int = value.sp
@JvmName("spOf") fun getSp(value: Float): Float = value.sp
@JvmName("pxToDpOf") fun getPxToDp(value: Float): Float = value.pxToDp
@JvmName("dpToPxOfInt") fun Int.getDpToPx(): Int = dpToPx
@JvmName("pxOfInt") fun Int.getPx(): Int = px
