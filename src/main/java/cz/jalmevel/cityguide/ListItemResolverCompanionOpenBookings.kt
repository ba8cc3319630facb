package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.model.ItemFull

/**
 * Callable form of opening bookings, which does nothing when no navigation controller is given.
 */
internal class ListItemResolverCompanionOpenBookings(private val nc: NavigationController?, private val item: ItemFull) : () -> Unit {

    override fun invoke() {
        openBookings()
    }

    /**
     * opens bookings for item, if a navigation controller is present
     */
    fun openBookings() {
        nc?.navigateToBookings(item)
    }
}
