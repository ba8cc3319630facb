package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse

internal object ListFragmentFinalImportNewDataClosure2 : (CityguidePreparatorResponse) -> Unit {
    override fun invoke(response: CityguidePreparatorResponse) {
    }
}
