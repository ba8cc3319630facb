/*
 * Exercises the settings tab, which is the third item of the bottom navigation. The first test
 * opens each row's screen and goes back to the settings. The second drags a tile on the dashboard
 * edit screen and checks the saved order. Touch sequences go to the decor view, and the main
 * looper is idled between events so that long press and drag detection see time pass. The
 * dashboard order in CityguidePrefs is reset after each test.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Settings, reached by its tab: each section's row opens what it offers. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    /**
     * Taps a row, asserts the exact class of the top fragment (the row's text is the failure
     * message), then goes back so that the next row is tapped on the settings screen.
     */
    private fun tapOpens(activity: MainActivity, text: String, screen: Class<*>) {
        AppHarness.tap(activity, text)
        assertEquals(text, screen, activity.navigator.lastFragment?.javaClass)
        activity.onBackPressed()
        AppHarness.settle(activity)
    }

    @Test
    fun settingsRowsOpenTheirScreens() {
        val activity = AppHarness.launch().get()
        // The bottom navigation's first child holds the item views, and index 2 is the settings
        // tab.
        val tabs = (activity.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(0) as ViewGroup)
        AppHarness.tap(activity, tabs.getChildAt(2))
        assertTrue(AppHarness.visibleTexts(activity).containsAll(listOf("Nastavení", "Aplikace", "Oznámení", "Zprávy z radnice")))

        // Scrolls down so that the lower rows are on screen.
        AppHarness.swipe(activity, 300)
        tapOpens(activity, AppHarness.visibleTexts(activity).first { it.startsWith("MESTEC-") }, DetailFragment::class.java)
        // The version row opens a dialog titled "Info", and button2, the negative button, closes
        // it.
        AppHarness.tap(activity, AppHarness.visibleTexts(activity).first { it.startsWith("Verze:") })
        val dialog = AppHarness.windowRoots().last()
        assertTrue(AppHarness.find(dialog) { it is TextView && it.text == "Info" } != null)
        AppHarness.tap(activity, AppHarness.find(dialog) { it.id == android.R.id.button2 }!!)
        // Five taps on the "-" row come first; the sixth, made by tapOpens, is expected to open
        // SecretLoginFragment.
        repeat(5) { AppHarness.tap(activity, "-") }
        tapOpens(activity, "-", SecretLoginFragment::class.java)

        AppHarness.tap(activity, "Smazat databázi")
        // Waits until the section table is empty and the loading overlay is no longer shown, so
        // the swipe that follows is not blocked by it.
        AppHarness.waitFor { AppHarness.query { App.database.sectionDao().getFullAllList().isEmpty() } && !activity.findViewById<View>(R.id.fl_loading).isShown }
        // Scrolls back up to the "Upravit nástěnku" row.
        AppHarness.swipe(activity, -300)
        AppHarness.tap(activity, "Upravit nástěnku")
        assertTrue(activity.navigator.lastFragment is DashboardEditFragment)
    }

    /** The dashboard's order is kept in the preferences, which outlive one test's app. */
    @After
    fun defaultDashboardOrder() = CityguidePrefs.saveDashboardMap(emptyMap())

    @Test
    fun aTileDraggedOnTheEditScreenIsSavedInItsNewPlace() {
        val activity = AppHarness.launch().get()
        val tabs = (activity.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(0) as ViewGroup)
        AppHarness.tap(activity, tabs.getChildAt(2))
        AppHarness.tap(activity, "Upravit nástěnku")
        AppHarness.tap(activity, "OK") // how to drag a tile
        // a long press on the first tile, then the finger moves it just below the third's centre
        val list = AppHarness.find(activity.navigator.lastFragment!!.requireView()) { it is RecyclerView } as RecyclerView
        // Gives the centre of child i in window coordinates: its location plus half its width and
        // half its height.
        fun centre(i: Int) = list.getChildAt(i).let { tile -> IntArray(2).also { tile.getLocationInWindow(it) }.let { it[0] + tile.width / 2f to it[1] + tile.height / 2f } }
        val from = centre(0)
        // The target is 20 px below the third tile's centre, so the drop lands past that centre.
        val to = centre(2).let { it.first to it.second + 20 }
        val root = activity.window.decorView
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from.first, from.second, 0))
        // Idling 700 ms while the finger is held down lets the long press start the drag before
        // any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // Twenty equal steps 30 ms apart. With the start at y 100 and the target at y 400, step 10
        // is at y 250.
        for (i in 1..20) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + 700 + i * 30L, MotionEvent.ACTION_MOVE, from.first, from.second + (to.second - from.second) * i / 20, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
        }
        // The finger lifts at the target's height.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 1400, MotionEvent.ACTION_UP, from.first, to.second, 0))
        AppHarness.settle(activity)

        AppHarness.tap(activity, "Uložit")
        AppHarness.tap(activity, tabs.getChildAt(0))
        // The first three titles from "Kalendář akcí" onwards, in visible order, must show the
        // saved new order.
        assertEquals(listOf("Kalendář akcí", "Úřad a kontakty", "Aktuality"), AppHarness.visibleTexts(activity).dropWhile { it != "Kalendář akcí" }.take(3))
    }
}
