/*
 * Function object that opens the wrapped SectionMapFragment's filter dialog whenever it is
 * invoked.
 */
package cz.jalmevel.cityguide.fragment

internal class SectionMapFragmentShowFilterDialog(private val fragment: SectionMapFragment) : () -> Unit {
    override fun invoke() {
        fragment.showFilterDialog()
    }
}
