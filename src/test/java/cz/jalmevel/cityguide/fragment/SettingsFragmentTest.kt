package cz.jalmevel.cityguide.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings, reached by its tab: each section's row opens what it offers. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    private fun tapOpens(activity: MainActivity, text: String, screen: Class<*>) {
        AppHarness.tap(activity, text)
        assertEquals(text, screen, activity.navigator.lastFragment?.javaClass)
        activity.onBackPressed()
        AppHarness.settle(activity)
    }

    @Test
    fun settingsRowsOpenTheirScreens() {
        val activity = AppHarness.launch().get()
        val tabs = (activity.findViewById<ViewGroup>(R.id.bottom_navigation).getChildAt(0) as ViewGroup)
        AppHarness.tap(activity, tabs.getChildAt(3))
        assertTrue(AppHarness.visibleTexts(activity).containsAll(listOf("Nastavení", "Aplikace", "Oznámení", "Zprávy z radnice")))

        AppHarness.swipe(activity, 300)
        tapOpens(activity, AppHarness.visibleTexts(activity).first { it.startsWith("MESTEC-") }, DetailFragment::class.java)
        AppHarness.tap(activity, AppHarness.visibleTexts(activity).first { it.startsWith("Verze:") })
        val dialog = AppHarness.windowRoots().last()
        assertTrue(AppHarness.find(dialog) { it is TextView && it.text == "Info" } != null)
        AppHarness.tap(activity, AppHarness.find(dialog) { it.id == android.R.id.button2 }!!)
        repeat(5) { AppHarness.tap(activity, "-") }
        tapOpens(activity, "-", SecretLoginFragment::class.java)

        AppHarness.tap(activity, "Smazat databázi")
        AppHarness.waitFor { AppHarness.query { App.database.sectionDao().getFullAllList().isEmpty() } && !activity.findViewById<View>(R.id.fl_loading).isShown }
        AppHarness.swipe(activity, -300)
        AppHarness.tap(activity, "Upravit nástěnku")
        assertTrue(activity.navigator.lastFragment is DashboardEditFragment)
    }
}
