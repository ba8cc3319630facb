/*
 * Menu click action that opens the filter dialog of MPItemsMapFragment.
 */
package cz.jalmevel.cityguide.fragment

internal class MPItemsMapFragmentFilterMenuClick(private val fragment: MPItemsMapFragment) : () -> Unit {
    override fun invoke() {
        fragment.showFilterDialog()
    }
}
