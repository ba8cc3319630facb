/*
 * A callback that clears the saved start date of the ticket filter. When the from/to flag holds
 * true, it recomputes the date filter setting and the date header's check from whether an end date
 * remains.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.widget.MpFilterHeaderWidget
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import java.util.Calendar

internal class TicketProfiFilterDialogFragmentClearDateFrom(
    private val filterFromTo: SharedPreferenceLiveData<out Any>?,
    private val filterTo: SharedPreferenceLiveData<Calendar?>?,
    private val fragment: TicketProfiFilterDialogFragment
) :
    () -> Unit {
    override fun invoke() {
        TicketPrefs.setCalendarFrom(null)
        // A null or non-true flag skips both updates.
        if (filterFromTo?.value == true) {
            TicketPrefs.setDateFilter(filterTo?.value == null)
            (fragment.adapter?.model?.getByStringId("dateHeader") as? MpFilterHeaderWidget)
                ?.chengeCheckWithoutChange(filterTo?.value != null)
        }
    }
}
