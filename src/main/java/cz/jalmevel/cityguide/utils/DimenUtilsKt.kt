/*
 * Converts dimensions using the application context's resources; dp and sp results are truncated
 * to Int. dpToSp converts to pixels first, then divides by scaledDensity. Example: at density 2,
 * 10f.dpToPx() gives 20.
 */
package cz.jalmevel.cityguide.utils

import android.util.TypedValue

import cz.jalmevel.et_kutils.appContext

fun Any.etDimen(res: Int) = appContext.resources.getDimension(res)

fun Float.dpToPx() =
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                this,
                appContext.resources.displayMetrics
        ).toInt()

fun Float.spToPx() =
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                this,
                appContext.resources.displayMetrics
        ).toInt()

fun Float.dpToSp() = dpToPx() / appContext.resources.displayMetrics.scaledDensity
