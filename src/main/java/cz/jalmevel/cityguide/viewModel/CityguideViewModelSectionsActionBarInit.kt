/*
 * Each invoke asks the section DAO's loadBriefByTypes for a one-element type list holding
 * SectionType.ACTIONBAR.value and returns that LiveData list of SectionBrief.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.SectionBrief

internal object CityguideViewModelSectionsActionBarInit : () -> LiveData<List<SectionBrief>> {
    override fun invoke(): LiveData<List<SectionBrief>> {
        return App.database.sectionDao().loadBriefByTypes(listOf(SectionType.ACTIONBAR.value))
    }
}
