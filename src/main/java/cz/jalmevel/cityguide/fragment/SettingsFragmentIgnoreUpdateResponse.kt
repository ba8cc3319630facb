/*
 * Accepts a preparator response and discards it, serving as a callback that does nothing.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse

internal object SettingsFragmentIgnoreUpdateResponse : Function1<CityguidePreparatorResponse, Unit> {
    override fun invoke(it: CityguidePreparatorResponse) {
        // Let's ignore this one.
    }
}
