/*
 * Launches the app once so the export is imported, then builds the view models and DAO queries
 * that the screens use and reads their LiveData results through await. The section list is checked
 * in its default order, then in release-date order, then narrowed by a search text; the same
 * LiveData is used throughout, and only its inputs change in between. Search and item detail each
 * use a fresh CityguideViewModel with one input set.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The database queries behind the screens (dashboard, tab bar, section list, search, item detail) on the imported export. */
@RunWith(RobolectricTestRunner::class)
class ScreenQueriesTest {

    /** The value the screen gets once the query (on Room's thread) has answered and the main thread has caught up. */
    private fun <T> LiveData<T>.await(): T {
        // An active observer is needed for the LiveData to deliver values. It is never removed, so
        // later emissions keep overwriting last.
        var last: T? = null
        observeForever { last = it }
        AppHarness.waitFor { last != null }
        // A LiveData that already holds a value hands it over at once, possibly from before an
        // input changed. The extra 300 ms gives the recomputed value time to replace it.
        val end = System.currentTimeMillis() + 300
        AppHarness.waitFor { System.currentTimeMillis() > end }
        return last!!
    }

    @Test
    fun screensGetTheirSectionsItemsSearchResultsAndItemDetails() {
        AppHarness.launch()
        val main = CityguideViewModel()
        assertEquals(listOf("Aktuality", "Kalendář akcí", "Úřad a kontakty", "Doprava", "Parkoviště", "Zimní údržba", "Služby občanům", "Mapa"),
            main.sectionsDashboard.await().map { it.title })
        assertEquals(listOf("Domů", "Profil", "Nastavení"), main.sectionsTabbar.await().map { it.title })

        val list = SectionViewModel().apply { sectionGuid.value = 101L; searchText.value = "" }
        val shown = list.filteredSecEag(setOf(ControlType.SEARCH), list.sections)!!
        // Flattens the items of every section in the list, in order, into their guids.
        fun items() = shown.await().flatMap { it.items }.map { it.guid }
        assertEquals("by sortIndex", listOf(1001L, 1002L, 1010L), items())
        // Changing sortType on the same view model re-sorts what shown emits.
        list.sortType.value = OptionType.RELEASE_DATE_SORT.value
        assertEquals("newest first", listOf(1010L, 1001L, 1002L), items())
        list.searchText.value = "Knihovna"
        assertEquals(listOf(1002L), items())

        val page = App.database.itemDao().loadBySectionGuid(108L).await().single()
        assertEquals("the item of a pureBlock page", listOf("Jak třídit odpad", "Papír patří do modré nádoby, plasty do žluté."), listOf(page.title, page.textHtml))

        // A new view model for each search, so no earlier searchText carries over.
        fun search(text: String) = CityguideViewModel().apply { searchText.value = text }.mediatorLiveData.await().map { it.item?.guid }
        assertEquals("the title without diacritics", listOf(1003L), search("vanocni trhy"))
        assertEquals("the item's search text", listOf(1001L), search("kanalizace"))

        fun detail(guid: Long) = CityguideViewModel().apply { itemGuid.value = guid }.itemEager.await()
        val office = detail(1005L)
        assertEquals(listOf(2008L, 2009L, 2010L, 2011L, 2023L), office.attributes.map { it.guid }.sorted())
        assertEquals(listOf("Podatelna", "E-mail", "Web"), office.contacts.sortedBy { it.guid }.map { it.title })
        val market = detail(1003L)
        assertEquals(listOf(2004L, 2005L, 2006L, 2021L), market.attributes.map { it.guid }.sorted())
        assertEquals(listOf(1003L), market.dates.map { it.guid })
    }
}
