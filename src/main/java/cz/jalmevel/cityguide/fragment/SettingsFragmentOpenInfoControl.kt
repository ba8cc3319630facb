/*
 * Click callback that opens the control's URL through the fragment's navigator and is skipped when
 * no navigator is set.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.ControlFull

internal class SettingsFragmentOpenInfoControl(
    private val fragment: SettingsFragment,
    private val control: ControlFull
) : () -> Unit {
    override fun invoke() {
        fragment.navigator?.navigate(control.url)
    }
}
