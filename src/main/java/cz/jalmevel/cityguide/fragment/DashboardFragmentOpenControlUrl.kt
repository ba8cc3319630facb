/*
 * A no-argument callback that sends the fragment's navigator to the control's URL, doing nothing
 * without a navigator.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.Control

internal class DashboardFragmentOpenControlUrl(private val fragment: DashboardFragment, private val control: Control) : () -> Unit {

    override operator fun invoke() {
        fragment.navigator?.navigate(control.url)
    }
}
