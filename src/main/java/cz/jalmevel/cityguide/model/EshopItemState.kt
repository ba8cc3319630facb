/*
 * Lists the states an e-shop item can be in, mapped from JSON strings through the Json
 * annotations. Each state supplies a display label, an asset icon reference and a theme color.
 */
package cz.jalmevel.cityguide.model

import android.graphics.Color
import androidx.annotation.ColorInt
import com.squareup.moshi.Json
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getThemeColor

enum class EshopItemState {
    @Json(name = "paid") PAID(),
    @Json(name = "no_payment") NO_PAYMENT(),
    @Json(name = "progress") PROGRESS(),
    /**
     * UNKNOWN falls to the else branches below, so it gets "?" as both its label and its icon, and
     * black as its color.
     */
    @Json(name = "unknown") UNKNOWN();

    val text: String
        get() {
            val id = when (this) {
                PAID -> "Uhrazeno"
                NO_PAYMENT -> "Neuhrazeno"
                PROGRESS -> "Zpracovává se"
                else -> "?"
            }
            return id
        }

    val iconUrl: String
        get() {
            val id = when (this) {
                PAID -> "assets://zatrzeno"
                NO_PAYMENT -> "assets://neuspech2"
                PROGRESS -> "assets://hodiny"
                else -> "?"
            }
            return id
        }

    /**
     * The color is looked up in the app context's theme attributes on every read, so it follows
     * the current theme.
     */
    @get:ColorInt
    val color: Int
        get() {
            val id = when (this) {
                PAID -> getAppContext().getThemeColor(R.attr.eshop_green)
                NO_PAYMENT -> getAppContext().getThemeColor(R.attr.eshop_red)
                PROGRESS -> getAppContext().getThemeColor(R.attr.eshop_orange)
                else -> Color.BLACK
            }
            return id
        }
}
