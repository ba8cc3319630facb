/*
 * Builds the map style filter tree: sections go through sectionignoreHiddenAndPassed, and the rest
 * are handed to FilterTree with the style change control type and settings.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.filters.FilterTreeSettings
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.network.util.AbsentLiveData

internal object CityguideViewModelStyleFilterTreeLoader : (List<SectionFull>) -> LiveData<FilterTree> {
    override fun invoke(sections: List<SectionFull>): LiveData<FilterTree> {
        val filteredSections = sections.sectionignoreHiddenAndPassed()
        // If nothing is left after filtering, AbsentLiveData is returned and no FilterTree is
        // built.
        return if (filteredSections.isEmpty())
            AbsentLiveData.create()
        else
            FilterTree.asLiveData(filteredSections, ControlType.MAPBOX_STYLE_CHANGE, FilterTreeSettings.mapboxStyle)
    }
}
