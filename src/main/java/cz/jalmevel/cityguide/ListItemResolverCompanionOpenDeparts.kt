/*
 * Wraps navigation to one item's departures as a no-argument function; it does nothing when the
 * navigation controller is null.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.model.ItemFull

internal class ListItemResolverCompanionOpenDeparts(private val nc: NavigationController?, private val item: ItemFull) : () -> Unit {

    override fun invoke() {
        openDeparts()
    }

    fun openDeparts() {
        nc?.navigateToDeparts(item)
    }
}
