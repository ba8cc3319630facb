/*
 * Searches sections of types 4 and 24 by free text: either the normalized whole phrase appears in
 * the title, or every space-separated word appears in the search text.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.normalize
import cz.jalmevel.et_kutils.network.util.AbsentLiveData

internal object CityguideViewModelSearchListSectionsLoader : (String) -> LiveData<List<SectionFull>> {
    override fun invoke(filterText: String): LiveData<List<SectionFull>> {
        return when {
            // Empty text returns AbsentLiveData without running any query.
            filterText.isEmpty() -> AbsentLiveData.create()
            else -> {
                val parts = filterText.split(" ")
                // One AND clause per word keeps placeholders and bind arguments in step, with the
                // title argument first and then the words in order.
                val searchText = parts.joinToString("") {
                    "AND Section.searchText LIKE ? "
                }
                val normalizedFilterText = filterText.normalize()
                // User text is passed as bind arguments, not concatenated into the SQL
                val query = SimpleSQLiteQuery(
                    "SELECT * from sections AS Section WHERE Section.type IN (4, 24) AND ((Section.title <> ''" +
                            " AND Section.title LIKE ?) OR (Section.searchText <> '' $searchText))",
                    arrayOf<Any?>("%$normalizedFilterText%", *parts.map { part -> "%$part%" }.toTypedArray())
                )
                db.sectionDao().loadBySearchTextRaw(query)
            }
        }
    }
}
