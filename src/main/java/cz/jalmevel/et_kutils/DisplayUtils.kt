/*
 * Conversion and screen helpers gathered as static-style functions in a companion object, with no
 * state of their own. Most of them read Resources.getSystem().displayMetrics, the metrics of the
 * whole device display, and need no Context. The Int variants truncate the result toward zero,
 * while the Float and Double variants keep the fraction. The deprecated members take a Context or
 * Activity. getStatusBarHeight reads a platform dimension and falls back to a computed value.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager

class DisplayUtils {
    companion object {

        /**
         * Each dp argument goes through getPx before use. The result is how many widgets of the
         * minimum width, plus their own padding, fit across the display width after removing the
         * container padding.
         */
        fun getNumberOfSpans(
            minWidthDp: Int,
            widgetPaddingLeftDp: Int,
            widgetPaddingRightDp: Int,
            containerPaddingLeftDp: Int,
            containerPaddingRightDp: Int
        ): Int {
            val widgetMinWidth = minWidthDp.getPx() + widgetPaddingLeftDp.getPx() +
                    widgetPaddingRightDp.getPx()
            val displayWidth = Resources.getSystem().displayMetrics.widthPixels - containerPaddingLeftDp.getPx() -
                    containerPaddingRightDp.getPx()
            // Integer division drops the remainder. For example, 1000 px of space and a 300 px
            // widget give 3.
            return (displayWidth / widgetMinWidth)
        }

        /*
            Functions to convert dp to pixels
         */

        fun dpToPx(dp:Int):Int{
            val displayMetrics = Resources.getSystem().displayMetrics
            // The result is truncated. For example, 10 dp at density 2.625 gives 26.25, which
            // becomes 26.
            return (dp * displayMetrics.density).toInt()
        }

        fun dpToPx(dp:Float):Float{
            val displayMetrics = Resources.getSystem().displayMetrics
            return dp * displayMetrics.density
        }

        fun dpToPx(dp:Double):Double{
            val displayMetrics = Resources.getSystem().displayMetrics
            return dp * displayMetrics.density
        }

        /*
        Functions to convert pixels to dp
     */

        fun pxToDp(px:Int):Int{
            val displayMetrics = Resources.getSystem().displayMetrics
            // For example, 100 px at density 3.0 gives 33.3, which becomes 33.
            return (px/displayMetrics.density).toInt()
        }

        fun pxToDp(px:Float):Float{
            val displayMetrics = Resources.getSystem().displayMetrics
            return px/displayMetrics.density
        }

        fun pxToDp(px:Double):Double{
            val displayMetrics = Resources.getSystem().displayMetrics
            return px/displayMetrics.density
        }

        /*
                Functions to convert sp to pixels
     */

        fun spToPx(sp:Int):Int{
            val displayMetrics = Resources.getSystem().displayMetrics
            // scaledDensity includes the user's font scale. For example, density 2.0 with font
            // scale 1.15 gives 2.3, so 14 sp becomes 32.2 and then 32.
            return (sp * displayMetrics.scaledDensity).toInt()
        }

        fun spToPx(sp:Float):Float{
            val displayMetrics = Resources.getSystem().displayMetrics
            return sp * displayMetrics.scaledDensity
        }

        fun spToPx(sp:Double):Double{
            val displayMetrics = Resources.getSystem().displayMetrics
            return sp * displayMetrics.scaledDensity
        }

        /*
            Functions to convert pixels to sp
         */

        fun pxToSp(px:Int):Int{
            val displayMetrics = Resources.getSystem().displayMetrics
            // This also divides by the font-scaled density, so the result changes when the user
            // changes the font size.
            return (px/displayMetrics.scaledDensity).toInt()
        }

        fun pxToSp(px:Float):Float{
            val displayMetrics = Resources.getSystem().displayMetrics
            return px/displayMetrics.scaledDensity
        }

        fun pxToSp(px:Double):Double{
            val displayMetrics = Resources.getSystem().displayMetrics
            return px/displayMetrics.scaledDensity
        }

        @Deprecated("pozivej funkce uvedene vyse v displayUtils")
        fun convertPixelsToDp(px: Float, context: Context): Float {
            // densityDpi divided by DENSITY_DEFAULT (160) gives the density factor. For example,
            // 480 dpi gives 3, so 90 px becomes 30 dp. Unlike the functions above, it uses the
            // given context's metrics.
            return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        }

        @Deprecated("pozivej funkce uvedene vyse v displayUtils")
        fun unitToPx(ctx: Context, value: Float, typedValueComplexUnit: Int): Float{
            // applyDimension turns a value in the given TypedValue unit into pixels, using the
            // context's metrics.
            return TypedValue.applyDimension(typedValueComplexUnit, value, ctx.getResources().getDisplayMetrics());
        }

        @Deprecated("Jsou zde i funkce bez Aktivity")
        fun getDisplayWidthPx(activity: Activity): Int {
            val displayMetrics = DisplayMetrics()
            // Fills a new DisplayMetrics object from the activity's default display instead of the
            // system resources.
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.widthPixels
        }
        @Deprecated("Jsou zde i funkce bez Aktivity")
        fun getDisplayHeightPx(activity: Activity): Int {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }

        /**
         * The value comes from system resources, so no Activity is needed.
         */
        fun getDisplayWidthPx(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        fun getDisplayHeightPx(): Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }

        fun hideSoftKeyboard(ctx: Activity){
            val imm = ctx.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // When nothing has focus, currentFocus is null, so the decor view's token stands in
            // for the window token that hideSoftInputFromWindow needs.
            val token = ctx.currentFocus?.windowToken ?: ctx.window.decorView.windowToken
            imm.hideSoftInputFromWindow(token, 0)
        }

        fun showSoftKeyboard(ctx: Activity){
            val imm = ctx.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the current state, so calling this while the keyboard is
            // visible may hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }

        fun getStatusBarHeight(context: Context): Int {
            var result = 0
            // getIdentifier returns 0 when the platform has no dimension with this name, which
            // sends the code to the fallback branch.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            } else {
                // The fallback height is 24 dp from API 23 onward and 25 dp before that.
                val dpValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25
                val logicalDensity = context.resources.displayMetrics.density
                // The value is rounded up to whole pixels. For example, 25 dp at density 1.5 gives
                // 37.5, which becomes 38.
                result = Math.ceil((dpValue.toDouble() * logicalDensity)).toInt()
            }
            return result
        }

    }
}
