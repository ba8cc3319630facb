package cz.jalmevel.cityguide.fragment

internal class SectionMapFragmentOnCreateOptionsMenuClosure2x1x1(private val fragment: SectionMapFragment) : () -> Unit {
    override fun invoke() {
        fragment.showFilterDialog()
    }
}
