package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.SectionBrief

internal class DashboardFragmentOnCreateOptionsMenuClosure2x1x1(private val fragment: DashboardFragment, private val section: SectionBrief) : () -> Unit {

    override operator fun invoke() {
        fragment.navigator?.navigate(section)
    }
}
