/*
 * Walks the citizen-services screens: the e-shop login through the NIA web page and PIN setup, a
 * card's QR dialog and module page, a card row rebound without colour, a bank-transfer payment
 * returning from the browser, and SMS registration with a wrong code. The view helpers search all
 * window roots from the newest, so a dialog's views are found before the activity's views
 * underneath it. Login state lives in preferences that survive between tests, so newInstall clears
 * it before each test. Tests that need the e-shop or the cards call register first.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.fragment.cards.CardAdapter
import cz.jalmevel.cityguide.fragment.cards.CardDetailFragment
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NiaPrefs
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL

/** The citizen's services: the e-shop behind the NIA login and a PIN, the resident card's QR, a payment with a variable symbol, SMS news. */
@RunWith(RobolectricTestRunner::class)
class CitizenServicesTest {

    /**
     * Roots are reversed so the topmost window, such as a dialog over the activity, is searched
     * first; firstNotNullOf throws when no root holds a match.
     */
    private fun view(match: (android.view.View) -> Boolean) = AppHarness.windowRoots().reversed().firstNotNullOf { root -> AppHarness.find(root, match) }
    /**
     * The !! fails the test at once if no field shows the hint.
     */
    private fun type(hint: String, text: String) = AppHarness.field(hint)!!.setText(text)
    private fun button(text: String) = view { it is Button && it.text.toString() == text }

    private fun scrollDown(activity: MainActivity) {
        // Scrolls the container's list to its last item, so the rows near the end get bound and
        // their texts can be found.
        val list = AppHarness.find(activity.findViewById(R.id.container)) { it is RecyclerView } as RecyclerView
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        AppHarness.settle(activity)
    }

    /** Each test starts as a new install: no NIA registration, no PIN (the preferences outlive one test's app). */
    @Before
    fun newInstall() {
        // Without this, a registration from an earlier test would skip the login and PIN steps
        // that register expects.
        NiaPrefs.deleteAll()
        CityguidePrefs.pin = null
    }

    /** Logs in through the NIA page of the e-shop's login dialog, then sets the PIN that the e-shop asks for. */
    private fun register(controller: ActivityController<MainActivity>) {
        val activity = controller.get()
        AppHarness.tap(activity, "Služby občanům")
        AppHarness.tap(activity, "E-shop")
        AppHarness.tap(activity, "Přihlásit")
        // the login page sends the web view back to the service provider with the access token: the app takes that navigation
        AppHarness.followRedirect(view { it.id == R.id.webView } as WebView)
        // The PIN dialog appears only after the redirect has been handled, so the test polls for
        // its title before typing.
        AppHarness.waitFor { "Nastavení pinu" in AppHarness.visibleTexts(activity) }
        (view { it.id == R.id.pin1TextInputEditText } as EditText).setText("2468")
        (view { it.id == R.id.pin2TextInputEditText } as EditText).setText("2468")
        // Both PIN fields hold the same value, so confirming should set the PIN without a
        // mismatch.
        AppHarness.tap(activity, view { it.id == R.id.okButton })
    }

    @Test
    fun niaLoginRegistersThenTheEshopAsksForAPinAndListsItsItems() {
        val controller = AppHarness.launch()
        register(controller)
        // The e-shop's item shows only after both the login and the PIN were accepted.
        AppHarness.waitFor { "Poplatek za komunální odpad" in AppHarness.visibleTexts(controller.get()) }
    }

    @Test
    fun cardDetailShowsAndOpensItsQrAndItsModulesPage() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        register(controller)
        // Going back from the e-shop returns to the services menu, where "Moje karty" is found.
        activity.onBackPressed()
        AppHarness.settle(activity)
        AppHarness.tap(activity, "Moje karty")

        AppHarness.tap(activity, "Karta občana Městce")
        AppHarness.tap(activity, "ZOBRAZIT QR KÓD PRO VJEZD")

        // The QR dialog lives in the card detail's child fragment manager under this tag. The wait
        // ends once its ImageView holds a drawable, meaning the code has been drawn.
        val qr = (activity.navigator.lastFragment as CardDetailFragment).childFragmentManager.findFragmentByTag("dialog_card_qr_code")
        AppHarness.waitFor { qr?.view?.findViewById<ImageView>(R.id.qrImageView)?.drawable != null }
        (qr as DialogFragment).dismiss()
        AppHarness.settle(activity)

        // a module's row opens its page in the browser
        AppHarness.tap(activity, "Sběrný dvůr")
        // Takes started activities in turn until one carries a data URI, which is the module's
        // page. The page is then fetched, and it must contain the module's heading.
        val page = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.data != null }.data.toString()
        assertTrue(page, (URL(page).openConnection() as HttpURLConnection).inputStream.reader().readText().contains("Vjezd na sběrný dvůr"))
    }

    @Test
    fun cardRowReboundToACardWithoutColourShowsNoColour() {
        val activity = AppHarness.launch().get()
        // All constructor arguments are null except "Karta".
        val plain = Card(null, "Karta", null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        // The first card has a colour and the second is a copy without one. Binding both into one
        // holder checks that the first card's background is cleared rather than kept.
        val adapter = CardAdapter(listOf(plain.copy(color = "#1565C0"), plain), null) {}
        val row = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertNull(row.itemView.findViewById<View>(R.id.cardLayout).background)
    }

    @Test
    fun paymentShowsTheVariableSymbolEntered() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.tap(activity, "Služby občanům")
        AppHarness.tap(activity, "E-shop")
        AppHarness.tap(activity, "Platba převodem")
        // The symbol typed here must come back in the "VS: 20240117" text after the payment.
        type("Variabilní symbol", "20240117")
        type("Částka Kč", "350")
        AppHarness.tap(activity, "Zaplatit")

        // paid in the browser, whose gateway page sends it back to the app
        val gateway = shadowOf(activity).nextStartedActivity.data.toString()
        // AppHarness.redirect gives the address the gateway sends back. The test delivers it to
        // MainActivity as a new VIEW intent, as the browser would.
        controller.newIntent(Intent(Intent.ACTION_VIEW, AppHarness.redirect(gateway)).setClass(activity, MainActivity::class.java))
        AppHarness.settle(activity)

        // Scrolls inside the polled condition, so the row at the end is laid out again on every
        // attempt.
        AppHarness.waitFor { scrollDown(activity); "VS: 20240117" in AppHarness.visibleTexts(activity) }
    }

    @Test
    fun wrongSmsCodeShowsTheServersMessage() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.tap(activity, "Služby občanům")
        AppHarness.tap(activity, "SMS zprávy")
        type("Přezdívka", "Jana")
        type("Telefon", "777000333")
        AppHarness.tap(activity, "Kultura a sport")
        scrollDown(activity)
        AppHarness.tap(activity, "Souhlasím s podmínkami")
        AppHarness.tap(activity, button("Registrace"))

        AppHarness.tap(activity, button("Ověřit"))
        // The code sent for this number is read from the backend, so the typed code can be made to
        // differ from it.
        val code = AppHarness.backend.smsCode("777000333")!!
        (view { it is EditText }).let { (it as EditText).setText(if (code == "000000") "111111" else "000000") }
        AppHarness.tap(activity, button("Ověřit"))

        AppHarness.waitFor { "Kód nesouhlasí s kódem z SMS." in AppHarness.visibleTexts(activity) }
        // The field's error text is checked separately from the server's message.
        assertNotNull(AppHarness.findText("Neplatný kód"))
    }
}
