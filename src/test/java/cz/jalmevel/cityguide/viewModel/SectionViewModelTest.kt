package cz.jalmevel.cityguide.viewModel

import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.fragment.ListFragmentFinal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The section screen's items: the section's own and its header sections', less the hidden and passed ones, narrowed by the section's search. */
@RunWith(RobolectricTestRunner::class)
class SectionViewModelTest {

    @Test
    fun sectionListHasItsAndItsHeadersItemsButNotHiddenOrPassedOnesAndItsSearchNarrowsThem() {
        val controller = AppHarness.launch()
        AppHarness.open(controller, "cityguide://section?guid=104")
        val model = (controller.get().navigator.lastFragment as ListFragmentFinal).sectionViewModel
        // the screen's list: the same LiveData that the fragment observes
        val shown = model.filteredSecEag(emptySet(), model.sections)!!
        fun items() = shown.value!!.associate { section -> section.guid to section.items.map { it.guid }.toSet() }

        // Both items are in the database, so their absence below comes from the filtering, not
        // from missing data.
        assertTrue("the hidden and the passed item are in the database", model.sections.value!!.single { it.guid == 104L }.items.map { it.guid }.containsAll(listOf(1022L, 1023L)))
        // Header section 121 is listed with its own item 1021.
        assertEquals(mapOf(104L to setOf(1005L, 1008L), 121L to setOf(1021L)), items())

        model.searchText.value = "matrik"
        // The search is awaited, not read at once. Section 121 stays in the list as a key with an
        // empty set rather than dropping out.
        AppHarness.waitFor { items() == mapOf(104L to setOf(1008L), 121L to emptySet()) }
    }
}
