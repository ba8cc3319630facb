package cz.jalmevel.cityguide.utils

import java.text.DecimalFormat

internal object DistanceUtilsCompanionFormatterClosure2 : () -> DecimalFormat {
    override fun invoke() = DecimalFormat("#0.0")
}
