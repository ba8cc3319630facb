/*
 * Lists payment states decoded from lowercase JSON names and gives each a Czech label and a theme
 * color.
 */
package cz.jalmevel.cityguide.model

import android.graphics.Color
import com.squareup.moshi.Json
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor

enum class PaymentState {
    @Json(name = "paid") PAID,
    @Json(name = "refunded") REFUNDED,
    @Json(name = "canceled") CANCELED,
    @Json(name = "unknown") UNKNOWN;

    /**
     * UNKNOWN falls to the else branch and shows a question mark.
     */
    val text: String
        get() = when (this) {
            PAID -> "Uhrazeno"
            REFUNDED -> "Vráceno"
            CANCELED -> "Zrušeno"
            else -> "?"
        }

    /**
     * Colors are resolved through appContext on each read, and UNKNOWN gets plain black.
     */
    val color: Int
        get() = when (this) {
            PAID -> appContext.getThemeColor(R.attr.eshop_green)
            REFUNDED -> appContext.getThemeColor(R.attr.eshop_orange)
            CANCELED -> appContext.getThemeColor(R.attr.eshop_red)
            else -> Color.BLACK
        }
}
