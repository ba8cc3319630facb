package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.fragment.DetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: App and MainActivity launched, the content imported from the backend, the dashboard shown; a deep link. */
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
        AppHarness.waitFor { activity.navigator.lastFragment is DetailFragment && "Vánoční trhy na náměstí" in AppHarness.visibleTexts(activity) }
    }
}
