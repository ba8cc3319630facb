/*
 * Each invoke returns the section DAO's LiveData list of SectionBrief for two types, DASHBOARD and
 * DASHBOARD_HIDDEN, so sections of either type come in one list.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.SectionBrief

internal object CityguideViewModelSectionsDashboardInit : () -> LiveData<List<SectionBrief>> {
    override fun invoke(): LiveData<List<SectionBrief>> {
        val types = listOf(SectionType.DASHBOARD.value, SectionType.DASHBOARD_HIDDEN.value)
        return App.database.sectionDao().loadBriefByTypes(types)
    }
}
