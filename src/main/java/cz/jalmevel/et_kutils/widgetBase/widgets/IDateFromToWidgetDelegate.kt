package cz.jalmevel.et_kutils.widgetBase.widgets

import java.util.Date

/**
 * Called by a date-range widget with the chosen range; either end may be null.
 */
interface IDateFromToWidgetDelegate {
    fun dateSet(dateFrom: Date?, dateTo: Date?)
}
