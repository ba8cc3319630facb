/*
 * Formats a distance as "<number> km", and null as an empty string.
 * DistanceUtilsCompanionFormatterInit builds the formatter lazily on first use.
 */
package cz.jalmevel.cityguide.utils

import java.text.DecimalFormat

class DistanceUtils {
    companion object {
        fun getFormattedDistance(distance: Float?) : String =
                if (distance == null) {
                    ""
                } else {
                    "${formatter.format(distance)} km"
                }

        private val formatter: DecimalFormat by lazy(DistanceUtilsCompanionFormatterInit)
    }
}
