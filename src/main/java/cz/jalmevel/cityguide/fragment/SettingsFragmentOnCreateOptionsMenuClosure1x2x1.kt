package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.ControlFull

internal class SettingsFragmentOnCreateOptionsMenuClosure1x2x1(
    private val fragment: SettingsFragment,
    private val control: ControlFull
) : () -> Unit {
    override fun invoke() {
        fragment.navigator?.navigate(control.url)
    }
}
