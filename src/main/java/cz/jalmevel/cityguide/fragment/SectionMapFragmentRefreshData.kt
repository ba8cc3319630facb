/*
 * Function object that asks the wrapped SectionMapFragment to refresh its refreshable data when
 * invoked.
 */
package cz.jalmevel.cityguide.fragment

internal class SectionMapFragmentRefreshData(private val fragment: SectionMapFragment) : () -> Unit {
    override fun invoke() {
        fragment.refreshRefreshableData()
    }
}
