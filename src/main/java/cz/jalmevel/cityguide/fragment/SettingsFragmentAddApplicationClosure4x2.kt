package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse

internal object SettingsFragmentAddApplicationClosure4x2 : Function1<CityguidePreparatorResponse, Unit> {
    override fun invoke(it: CityguidePreparatorResponse) {
        // Let's ignore this one.
    }
}
