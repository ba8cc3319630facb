package cz.jalmevel.cityguide.fragment

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.utils.CityguidePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Taps on the texts of the lists' rows and headers reach their listeners. */
@RunWith(RobolectricTestRunner::class)
class ListTapsTest {

    /**
     * Re-reads the visible texts on every call, so a call made after a tap sees the updated
     * screen.
     */
    private fun texts(activity: MainActivity) = AppHarness.visibleTexts(activity)

    @Test
    fun eshopsLoginOpensTheNiaDialog() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.tap(activity, "Služby občanům")
        AppHarness.tap(activity, "E-shop")
        AppHarness.tap(activity, "Přihlásit")
        // The login dialog is looked up by its tag in the top fragment's child fragment manager,
        // and the cast fails the test if another fragment type holds that tag.
        val login = activity.navigator.lastFragment!!.childFragmentManager.findFragmentByTag("dialog_login") as EshopRegistrationFragment
        assertTrue(login.dialog!!.isShowing)
    }

    @Test
    fun noticeboardFavouritesShowAllOpensTheFavourites() {
        // A favourite is stored before launch so that the noticeboard shows the favourites header
        // with its show-all link.
        CityguidePrefs.addFavoriteItem(1003)
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.open(controller, "cityguide://noticeboard")
        // The list is scrolled to its last row so that the later rows are bound and can be found
        // in the view tree.
        AppHarness.find(activity.navigator.lastFragment!!.requireView()) { it is RecyclerView }!!.let { list ->
            (list as RecyclerView).scrollToPosition(list.adapter!!.itemCount - 1)
            AppHarness.settle(activity)
        }
        // The header is the parent of the "Oblíbené" text, and the link is searched only inside it
        // so that another header's "Zobrazit vše" is not tapped.
        val header = AppHarness.findText("Oblíbené")!!.parent as View
        AppHarness.tap(activity, AppHarness.find(header) { it is TextView && it.text.toString() == "Zobrazit vše" }!!)
        assertTrue(activity.navigator.lastFragment is FavoriteFragment)
    }

    @Test
    fun aFilterValuesLabelSwitchesIt() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.open(controller, "cityguide://section?guid=102")
        AppHarness.tap(activity, AppHarness.find(activity.window.decorView) { it.contentDescription == "Filtr" }!!)
        // A local function, so that each check reads the switch found at that moment in the row
        // that holds "Kultura".
        fun switch() = AppHarness.find(AppHarness.findText("Kultura")!!.parent as ViewGroup) { it is SwitchCompat } as SwitchCompat
        assertFalse(switch().isChecked)
        AppHarness.tap(activity, "Kultura")
        assertTrue(switch().isChecked)
        // Back closes the dialog (its observers would outlive the test)
        AppHarness.windowRoots().last().let { dialog -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { dialog.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
        AppHarness.settle(activity)
    }

    @Test
    fun theBusinessCardsRowExpandsItsContacts() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.open(controller, "cityguide://section?guid=104")
        // The number is absent before the tap, so its appearance afterwards shows that the row
        // expanded.
        assertFalse("+420 566 000 100" in texts(activity))
        AppHarness.tap(activity, "Městský úřad")
        assertTrue(texts(activity).toString(), "+420 566 000 100" in texts(activity))
    }

    @Test
    fun transportsStopRowShowsItsDepartures() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Doprava")
        AppHarness.tap(activity, "Zastávka Náměstí")
        assertTrue(activity.navigator.lastFragment is ListFragmentSimpleMHD)
        // The departures arrive after the screen opens, so the test polls for an "Odjezd za" text.
        AppHarness.waitFor { texts(activity).any { it.contains("Odjezd za") } }
    }

    @Test
    fun debugHtmlLoadsItsTextBlocksAndOpensOneAsHtml() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.open(controller, "cityguide://debugTextBlocks")
        AppHarness.tap(activity, AppHarness.find(activity.window.decorView) { it.contentDescription == "Načíst" }!!)
        AppHarness.tap(activity, "Seznam a odkaz")
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("papír", "plasty", "Více na webu města.")))
    }

    @Test
    fun theSurveysLastPageShowsTheSendButton() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.tap(activity, "Služby občanům")
        AppHarness.tap(activity, "Ankety")
        AppHarness.tap(activity, "Jak se vám líbí opravené náměstí?")
        AppHarness.tap(activity, "Spustit")
        // Walks up to ten pages, choosing "Ano" where it is offered and "Další" otherwise. The
        // return leaves the whole test as soon as "Odeslat" shows, because repeat is inline, so
        // the assertion below runs only when the send button first appears after the tenth tap.
        repeat(10) {
            if ("Odeslat" in texts(activity)) return
            AppHarness.tap(activity, if ("Ano" in texts(activity)) "Ano" else "Další")
        }
        assertEquals("Odeslat", texts(activity).last())
    }
}
