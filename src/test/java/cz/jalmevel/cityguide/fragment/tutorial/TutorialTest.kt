/*
 * Launches the app twice through AppHarness and records, through the onTutorialPage callback, the
 * first text of each tutorial page shown. The recorded list is shared by both launches, so its
 * final size shows whether the second start showed any pages.
 */
package cz.jalmevel.cityguide.fragment.tutorial

import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first start shows the onboarding pages, then the dashboard with the tab bar; the next start goes straight to the dashboard. */
@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @Test
    fun firstStartWalksThroughTheTutorialToTheDashboardWithItsTabBar() {
        // Holds the first string of each page handed to the callback; the second launch appends to
        // the same list.
        val pages = mutableListOf<String>()
        val activity = AppHarness.launch(onTutorialPage = { pages += it.first() }).get()

        assertEquals(listOf("Vítejte", "Oznámení", "Barevné zobrazení"), pages)
        val tabBar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertTrue(tabBar.isShown && "Aktuality" in AppHarness.visibleTexts(activity))
        assertEquals(listOf("Domů", "Profil", "Nastavení"), (0 until tabBar.menu.size()).map { tabBar.menu.getItem(it).title })

        AppHarness.launch(onTutorialPage = { pages += it.first() })
        // Still three entries: had the tutorial run again, the callback would have appended its
        // pages.
        assertEquals("the next start shows no tutorial", 3, pages.size)
    }
}
