/*
 * Opens the town noticeboard by deep link. The first test computes the expected day|night
 * temperatures from the same forecast endpoint and compares them with the texts on screen. The
 * second test opens the news and comes back, then re-saves a section, and checks that the
 * noticeboard stays on top.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.RC
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import kotlin.math.roundToInt

/** The noticeboard's weather: the app asks OpenWeatherMap's address, which reaches the backend stand-in through the HTTP proxy. */
@RunWith(RobolectricTestRunner::class)
class PinpointFragmentTest {

    @Test
    fun noticeboardShowsTheForecastForTheTownsPlace() {
        val controller = AppHarness.launch()
        AppHarness.open(controller, "cityguide://noticeboard")

        val place = RC.general.defaultLocation
        // Reads a five-day forecast for the town's default location straight from the backend's
        // base URL.
        val forecast = JSONObject(URL("${AppHarness.backend.baseUrl}data/2.5/forecast/daily?units=metric&cnt=5&lat=${place.lat}&lon=${place.lon}").readText()).getJSONArray("list")
        // Each day becomes rounded "day|night" text; a day of 3.6 and a night of -1.2 give "4|-1".
        val expected = (0 until 5).map { forecast.getJSONObject(it).getJSONObject("temp").let { t -> "${t.getDouble("day").roundToInt()}|${t.getDouble("night").roundToInt()}" } }
        // The regex keeps only screen texts in that form, in screen order, to compare with the
        // five expected days.
        assertEquals(expected, AppHarness.visibleTexts(controller.get()).filter { it.matches(Regex("-?\\d+\\|-?\\d+")) })
    }

    @Test
    fun newsHeaderOpensTheNewsOnceNotAgainWhenTheSectionsChange() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.open(controller, "cityguide://noticeboard")
        val noticeboard = activity.navigator.lastFragment
        AppHarness.tap(activity, "Zobrazit vše")
        // The action bar title confirms that the header opened the news.
        assertEquals("Zprávy", activity.supportActionBar?.title)
        activity.onBackPressed()
        AppHarness.settle(activity)

        // Writing section 117 back through the DAO changes the section data that the noticeboard
        // observes.
        AppHarness.query { App.database.sectionDao().run { insertOrUpdate(getList(listOf(117L))) } }
        AppHarness.settle(activity)
        // The same fragment instance stays last, so the change did not open the news again.
        assertSame(noticeboard, activity.navigator.lastFragment)
    }
}
