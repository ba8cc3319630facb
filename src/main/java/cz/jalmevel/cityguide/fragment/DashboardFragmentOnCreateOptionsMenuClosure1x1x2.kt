package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.Control

internal class DashboardFragmentOnCreateOptionsMenuClosure1x1x2(private val fragment: DashboardFragment, private val control: Control) : () -> Unit {

    override operator fun invoke() {
        fragment.navigator?.navigate(control.url)
    }
}
