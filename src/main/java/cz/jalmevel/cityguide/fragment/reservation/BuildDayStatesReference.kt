/*
 * Wraps ReservationCalendarFragment.buildDayStates as a (year, month) function, passing both
 * arguments through unchanged and returning its Int-keyed DayState map.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.widget.ReservationCalendarWidget

internal class BuildDayStatesReference(
    private val receiver: ReservationCalendarFragment
) : (Int, Int) -> Map<Int, ReservationCalendarWidget.DayState> {
    override fun invoke(year: Int, month: Int): Map<Int, ReservationCalendarWidget.DayState> = receiver.buildDayStates(year, month)
}
