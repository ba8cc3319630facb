package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.fragment.DetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: App and MainActivity launched, the content imported from the backend, the dashboard shown; links. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherStartImportsTheContentAndShowsTheDashboard() {
        val controller = AppHarness.launch()
        val activity = controller.get()

        assertEquals(AppHarness.backend.baseUrl + "export/export.xml", C.preparatorUrl)
        val sections = AppHarness.query { App.database.sectionDao().getFullAllList().map { it.title } }
        assertTrue(sections.toString(), "Aktuality" in sections)
        AppHarness.waitFor { "Aktuality" in AppHarness.visibleTexts(activity) }
    }

    @Test
    fun dynamicLinkOpensTheItemDetail() {
        val controller = AppHarness.launch()
        val activity = controller.get()

        AppHarness.open(controller, "${RC.dynamicLink.url}/1003")
        // single() fails unless exactly one item has guid 1003, and that item's title is what the
        // detail screen must show.
        val title = AppHarness.query { App.database.itemDao().getList(listOf(1003L)).single().title }!!
        AppHarness.waitFor { activity.navigator.lastFragment is DetailFragment && title in AppHarness.visibleTexts(activity) }
    }

    @Test
    fun sectionLinkOpensTheSectionsList() {
        val controller = AppHarness.launch()

        // Guid 102 is the events section, whose list includes "Koncert ZUŠ".
        AppHarness.open(controller, "cityguide://section?guid=102")
        AppHarness.waitFor { "Koncert ZUŠ" in AppHarness.visibleTexts(controller.get()) }
    }
}
