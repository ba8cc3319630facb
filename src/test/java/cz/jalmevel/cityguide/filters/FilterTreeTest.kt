/*
 * Drives the events section (guid 102) through AppHarness and reads and switches the filter tree
 * held by the section's view model. dialog() and switch() rebuild the widgets from the current
 * tree on every call, so they always see its latest state. switch() calls the matching widget's
 * listener directly, then settles, so the list is re-filtered before the next assertion. The main
 * test checks the listed titles and activeFiltersString after each switch, then goes back and
 * reopens the section to check that the same filters come back. A second test runs
 * FilterParser.last2 on an empty ControlFull.
 */
package cz.jalmevel.cityguide.filters

import android.widget.CheckBox
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.fragment.ListFragmentFinal
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.widget.FilterHeaderWidget
import cz.jalmevel.cityguide.widget.FilterRowWidget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** A section's filter: its options parsed into levels, values switched in the filter dialog, the items listed, the active filters, kept in the preferences. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp") // the three events above the tab bar
class FilterTreeTest {

    /** The events by their next date, as the section's sort lists them. */
    private val titles = listOf("Výstava betlémů", "Koncert ZUŠ", "Vánoční trhy na náměstí")

    /**
     * Opens the section by deep link and takes the navigator's last fragment, so it needs a
     * launched controller; the cast fails if the link opens a different screen.
     */
    private fun openEvents(controller: ActivityController<MainActivity>): ListFragmentFinal {
        AppHarness.open(controller, "cityguide://section?guid=102")
        return controller.get().navigator.lastFragment as ListFragmentFinal
    }

    /**
     * The !! throws while the view model has no tree yet, so this is only called after the section
     * has been opened.
     */
    private fun ListFragmentFinal.tree() = sectionViewModel.filterTree.value!!

    /** The dialog's rows: header (level 2) and row (level 3) texts with their switches. */
    private fun ListFragmentFinal.dialog() = tree().renderToWidgets(FilterUsage.REGULAR).map {
        // Headers print flush and rows indented by two spaces, so a list comparison checks nesting
        // as well as order, e.g. "  Koncerty=true" sits under "Kultura=true".
        when (it) {
            is FilterHeaderWidget -> "${it.headerText}=${it.checked}"
            is FilterRowWidget -> "  ${it.rowText}=${it.checked}"
            else -> it.javaClass.simpleName
        }
    }

    /** Switches a value in the filter dialog, as its switch does. */
    private fun ListFragmentFinal.switch(text: String, on: Boolean) {
        // single() fails when no widget, or more than one, carries the text, so header and row
        // texts must be unique within the dialog.
        val listener = tree().renderToWidgets(FilterUsage.REGULAR).mapNotNull {
            when {
                it is FilterHeaderWidget && it.headerText == text -> it.onCheckedChanges
                it is FilterRowWidget && it.rowText == text -> it.onCheckedChanges
                else -> null
            }
        }.single()
        // A new CheckBox fills only the view argument; the boolean carries the switched state.
        listener.onCheckedChanged(CheckBox(requireActivity()), on)
        AppHarness.settle(requireActivity() as MainActivity)
    }

    /**
     * Keeps only event titles, in their on-screen order, so other texts on screen never affect the
     * comparisons.
     */
    private fun shown(activity: MainActivity) = AppHarness.visibleTexts(activity).filter { it in titles }

    @Test
    fun switchedValuesChooseTheItemsListedAndAreRestoredOnTheNextVisit() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        var events = openEvents(controller)
        assertEquals("nothing selected: all listed", titles, shown(activity))
        assertEquals(listOf("Kultura=false", "Trhy=false"), events.dialog())

        // Switching a header on also checks all of its rows, yet the active string names only the
        // header.
        events.switch("Kultura", true)
        assertEquals(listOf("Kultura=true", "  Koncerty=true", "  Výstavy=true", "Trhy=false"), events.dialog())
        assertEquals(listOf("Výstava betlémů", "Koncert ZUŠ"), shown(activity))
        assertEquals("(Kultura)", events.tree().activeFiltersString)

        // Unchecking one row drops the header from the active string, and only the remaining row
        // is named.
        events.switch("Koncerty", false)
        assertEquals(listOf("Výstava betlémů"), shown(activity))
        assertEquals("(Výstavy)", events.tree().activeFiltersString)

        // Values under different headers are joined by " | ", and an item is listed when it
        // matches any of them.
        events.switch("Trhy", true)
        assertEquals(listOf("Výstava betlémů", "Vánoční trhy na náměstí"), shown(activity))
        assertEquals("(Výstavy | Trhy)", events.tree().activeFiltersString)

        activity.onBackPressed()
        AppHarness.settle(activity)
        // Reassigned because reopening builds a new fragment, whose tree must come from the saved
        // preferences.
        events = openEvents(controller)
        assertEquals("restored from the preferences", listOf("Výstava betlémů", "Vánoční trhy na náměstí"), shown(activity))
        assertEquals("(Výstavy | Trhy)", events.tree().activeFiltersString)
    }

    @Test
    fun exactlyOneCheckedLastOfNoOptionsChecksNothing() {
        // With no options, last2 returns an empty set.
        assertEquals(emptySet<String>(), FilterParser.last2(ControlFull()))
    }
}
