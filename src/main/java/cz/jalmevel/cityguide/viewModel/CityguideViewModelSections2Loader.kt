/*
 * Loads the sections under a root child guid by running the query that QueryHelper.getSections
 * builds through the section DAO's loadFullByQuery.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.QueryHelper

internal object CityguideViewModelSections2Loader : (Long) -> LiveData<List<SectionFull>> {
    override fun invoke(rootChildGuid: Long): LiveData<List<SectionFull>> {
        return App.database.sectionDao().loadFullByQuery(QueryHelper.getSections(rootChildGuid))
    }
}
