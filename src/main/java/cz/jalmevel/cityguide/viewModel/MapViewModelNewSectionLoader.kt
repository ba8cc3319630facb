/*
 * Function object that loads one SectionFull by guid through the app database's sectionDao, as
 * LiveData with a nullable value.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.SectionFull

internal object MapViewModelNewSectionLoader : (Long) -> LiveData<SectionFull?> {
    override fun invoke(guid: Long) = App.database.sectionDao().loadFullByGuid(guid)
}
