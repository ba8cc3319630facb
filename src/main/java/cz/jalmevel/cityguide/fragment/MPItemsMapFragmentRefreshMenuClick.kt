/*
 * Menu click action that reloads the refreshable data of MPItemsMapFragment.
 */
package cz.jalmevel.cityguide.fragment

internal class MPItemsMapFragmentRefreshMenuClick(private val fragment: MPItemsMapFragment) : () -> Unit {
    override fun invoke() {
        fragment.refreshRefreshableData()
    }
}
