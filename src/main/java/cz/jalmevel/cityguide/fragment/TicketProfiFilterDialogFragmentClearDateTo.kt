/*
 * A callback that clears the saved end date of the ticket filter. When the from/to flag holds
 * true, it recomputes the date filter setting and the date header's check from whether a start
 * date remains.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.widget.MpFilterHeaderWidget
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import java.util.Calendar

internal class TicketProfiFilterDialogFragmentClearDateTo(
    private val filterFromTo: SharedPreferenceLiveData<out Any>?,
    private val filterFrom: SharedPreferenceLiveData<Calendar?>?,
    private val fragment: TicketProfiFilterDialogFragment
) :
    () -> Unit {
    override fun invoke() {
        TicketPrefs.setCalendarTo(null)
        // A null or non-true flag skips both updates; a missing or differently typed date header
        // skips only the check change.
        if (filterFromTo?.value == true) {
            TicketPrefs.setDateFilter(filterFrom?.value == null)
            (fragment.adapter?.model?.getByStringId("dateHeader") as? MpFilterHeaderWidget)
                ?.chengeCheckWithoutChange(filterFrom?.value != null)
        }
    }
}
