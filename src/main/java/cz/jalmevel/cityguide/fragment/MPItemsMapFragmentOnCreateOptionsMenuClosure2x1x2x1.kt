package cz.jalmevel.cityguide.fragment

internal class MPItemsMapFragmentOnCreateOptionsMenuClosure2x1x2x1(private val fragment: MPItemsMapFragment) : () -> Unit {
    override fun invoke() {
        fragment.refreshRefreshableData()
    }
}
