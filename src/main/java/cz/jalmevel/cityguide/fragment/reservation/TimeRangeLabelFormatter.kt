/*
 * Formats a TimeRange as its start and end joined by a hyphen with no spaces.
 */
package cz.jalmevel.cityguide.fragment.reservation

private object TimeRangeLabelFormatter : (ReservationTimeSlotsFragment.TimeRange) -> CharSequence {
    override fun invoke(it: ReservationTimeSlotsFragment.TimeRange): CharSequence {
        return "${it.start}-${it.end}"
    }
}
