/*
 * Returns LiveData of full sections from the section DAO's loadFullPre21 query, passing that DAO
 * call's result on directly.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.SectionFull

internal object CityguideViewModelSectionsEagerLoader : (Long) -> LiveData<List<SectionFull>> {
    override fun invoke(typePlaceGuid: Long): LiveData<List<SectionFull>> {
        return App.database.sectionDao().loadFullPre21()
    }
}
