/*
 * Makes a one-decimal DecimalFormat: 12.34 gives 12.3, using the locale's separator.
 */
package cz.jalmevel.cityguide.utils

import java.text.DecimalFormat

internal object DistanceUtilsCompanionFormatterInit : () -> DecimalFormat {
    override fun invoke() = DecimalFormat("#0.0")
}
