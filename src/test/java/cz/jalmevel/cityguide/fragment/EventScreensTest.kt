/*
 * Checks two screens of events fed by the export. Each test taps a dashboard tile and then its
 * sub-screen, and a single read of the visible texts must contain every expected header, button
 * and event title. The h800dp qualifier gives a screen tall enough for all of them to be visible
 * at once.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.AppHarness
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The screens of coming events that the export feeds: the events overview and the noticeboard. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class EventScreensTest {

    @Test
    fun eventsOverviewListsTheComingEventsOnceItsFilterIsRead() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Kalendář akcí")
        AppHarness.tap(activity, "Přehled akcí")
        val texts = AppHarness.visibleTexts(activity)
        // containsAll ignores order and extra texts; the whole text list is the failure message.
        assertTrue(texts.toString(), texts.containsAll(listOf("Dlouhodobé", "Důležité", "Přidat filtr", "Déle",
            "Novoroční výstup na Skalku", "Dětský karneval", "Adventní koncert v kostele")))
    }

    @Test
    fun noticeboardShowsTheNewsAndTheComingImportantEvent() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Aktuality")
        AppHarness.tap(activity, "Nástěnka")
        val texts = AppHarness.visibleTexts(activity)
        // The noticeboard must show a survey, the "Nadcházející akce" header and the coming event
        // under it.
        assertTrue(texts.toString(), texts.containsAll(listOf("Anketa: vánoční výzdoba", "Nadcházející akce", "Silvestr na náměstí")))
    }
}
