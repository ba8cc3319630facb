/*
 * Searches items by free text: either the whole normalized phrase appears in the normalized title,
 * or every space-separated word appears in the search text.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.normalize
import cz.jalmevel.et_kutils.network.util.AbsentLiveData

internal object CityguideViewModelSearchListItemsLoader : (String) -> LiveData<List<ItemFull>> {
    override fun invoke(filterText: String): LiveData<List<ItemFull>> {
        return when {
            // Empty text returns AbsentLiveData without touching the database.
            filterText.isEmpty() -> AbsentLiveData.create()
            else -> {
                val parts = filterText.split(" ")
                // Each word adds one AND clause with its own placeholder, so the placeholder count
                // matches the bind array. For "old town" there are two clauses and three
                // arguments, with the title argument first and then one argument per word in
                // order.
                val searchText = parts.joinToString("") {
                    "AND Item.searchText LIKE ? "
                }
                // Only the whole-phrase title argument is normalized; the per-word arguments keep
                // the text as typed.
                val normalizedFilterText = filterText.normalize()
                // User text is passed as bind arguments, not concatenated into the SQL
                val query = SimpleSQLiteQuery(
                    "SELECT * from Item WHERE (Item.titleNormalized <> '' AND Item.titleNormalized LIKE ?) " +
                            "OR (Item.searchText <> '' $searchText)",
                    arrayOf<Any?>("%$normalizedFilterText%", *parts.map { part -> "%$part%" }.toTypedArray())
                )
                db.itemDao().loadBySearchTextRaw(query)
            }
        }
    }
}
