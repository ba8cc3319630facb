/*
 * Sends four kinds of citizen reports through the UI and checks each outcome: a defect listed
 * after sending, a feeling and an event confirmed by toasts, and a comment shown on a ticket's
 * detail. Fields are found by their hint through AppHarness. pickPhoto answers the gallery request
 * that the app started with a generated PNG. Where a place is picked, the
 * FetchAddressIntentService that the app started is run by hand, because Robolectric only records
 * started services. The signed-in user is cleared after each test.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.DEEPLINK_TICKET_ID
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.FetchAddressIntentService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** What a citizen reports: a defect with a photo, a feeling with a gallery photo, an event, a comment on a ticket. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo is decoded with ImageDecoder
class ReportsTest {

    /**
     * Throws if no field with that hint is currently found.
     */
    private fun type(hint: String, text: String) = AppHarness.field(hint)!!.setText(text)

    /** The field [hint], the form dragged up until it shows. */
    private fun shown(activity: MainActivity, hint: String): EditText {
        // Tries at most four swipes of a third of the window's height, and the final lookup throws
        // if the field is still not shown.
        repeat(4) { if (AppHarness.field(hint) == null) AppHarness.swipe(activity, activity.window.decorView.height / 3) }
        return AppHarness.field(hint)!!
    }

    /**
     * Searches the window roots from last to first, so a view in a dialog on top is found before
     * one in the activity; firstNotNullOf throws if no view matches.
     */
    private fun described(text: String) = AppHarness.windowRoots().reversed().firstNotNullOf { root -> AppHarness.find(root) { it.contentDescription?.toString() == text } }

    private fun scrollDown(activity: MainActivity) {
        // Scrolls to the last row of the form's list so that the controls at its end are bound
        // before they are tapped.
        val list = AppHarness.find(activity.findViewById(R.id.container)) { it is RecyclerView } as RecyclerView
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        AppHarness.settle(activity)
    }

    /** Hands a photo back to the gallery pick that the app started, as the system picker does. */
    private fun pickPhoto(activity: MainActivity) {
        // Takes the next activity started for result, and the assertion makes sure it is the
        // document picker and not some other intent.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        val photo = File(activity.cacheDir, "photo.png")
        // A 64x48 bitmap is written as a PNG in the cache dir, so the app gets a real file to
        // decode.
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result is delivered for the same intent, so it matches the app's pending request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        AppHarness.settle(activity)
    }

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun defectWithAPhotoIsSentAndListed() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.tap(activity, "Služby občanům")
        AppHarness.tap(activity, "Hlášení závad")
        AppHarness.tap(activity, described("Nová"))

        type("Název závady", "Díra v chodníku")
        type("Popis závady", "Před školou, hluboká asi 10 cm.")
        type("E-mail odesílatele", "jana@mestec.example")
        // The photo button is the view with et_kutils' btn id inside the container, and tapping it
        // offers the "Galerie" choice.
        AppHarness.tap(activity, AppHarness.find(activity.findViewById(R.id.container)) { it.id == cz.jalmevel.et_kutils.R.id.btn }!!)
        AppHarness.tap(activity, "Galerie")
        pickPhoto(activity)
        scrollDown(activity)
        AppHarness.tap(activity, described("Kde"))
        AppHarness.tap(activity, "Hotovo")
        // the system runs the address lookup that the picked place started (no geocoder here: the coordinates stand for it)
        Robolectric.buildIntentService(FetchAddressIntentService::class.java, shadowOf(activity.application).nextStartedService).create().startCommand(0, 1)
        AppHarness.settle(activity)
        AppHarness.tap(activity, "Odeslat")
        // Confirms the send dialog.
        AppHarness.tap(activity, "Ano")

        // Waits until both the list screen is on top and the new defect's title is shown there.
        AppHarness.waitFor { activity.navigator.lastFragment is DefectsListFragment && "Díra v chodníku" in AppHarness.visibleTexts(activity) }
    }

    @Test
    fun feelingWithAGalleryPhotoIsSent() {
        // signed in, as the profile's sign-in screen leaves the user: the feeling map asks for it
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("obcan-2", "jana@mestec.example", "Jana"))
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.tap(activity, "Služby občanům")
        AppHarness.tap(activity, "Pocitová mapa")

        // A tap on the info window's header opens the feeling form, whose title starts with
        // "Bezpečné místo (".
        AppHarness.tap(activity, activity.findViewById<View>(R.id.headerInfoWindoLinearLayout))
        AppHarness.waitFor { AppHarness.visibleTexts(activity).any { it.startsWith("Bezpečné místo (") } }
        AppHarness.tap(activity, "Odeslat")
        AppHarness.tap(activity, "Galerie")
        pickPhoto(activity)

        // The feeling is sent only after the photo is picked, so the toast is checked at once
        // without waitFor.
        assertEquals("Pocit byl odeslán", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun citizensEventIsSentWithItsPhotoDatesAndPlace() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Kalendář akcí")
        AppHarness.tap(activity, "Přidat akci")

        type("Název akce", "Zimní jarmark")
        AppHarness.tap(activity, AppHarness.find(activity.findViewById(R.id.container)) { it.id == cz.jalmevel.et_kutils.R.id.btn }!!)
        AppHarness.tap(activity, "Galerie")
        pickPhoto(activity)
        type("Popis akce", "Rukodělné výrobky a svařák.")
        // the start's date field: the date and time pickers' own values taken
        AppHarness.tap(activity, shown(activity, "Od"))
        // button1 is the dialog's positive button; the first tap accepts the date picker, the
        // second the time picker that opens after it.
        repeat(2) { AppHarness.tap(activity, AppHarness.windowRoots().last().findViewById(android.R.id.button1)) }
        // the place field's click cover (its widget's "button")
        AppHarness.tap(activity, (shown(activity, "Kde").parent.parent.parent as View).findViewById(cz.jalmevel.et_kutils.R.id.button))
        AppHarness.tap(activity, "Hotovo")
        // Runs the address lookup that the place pick started, as in the defect test.
        Robolectric.buildIntentService(FetchAddressIntentService::class.java, shadowOf(activity.application).nextStartedService).create().startCommand(0, 1)
        AppHarness.settle(activity)
        // The e-mail is typed after the address lookup has settled, and the form is then scrolled
        // to its send button.
        shown(activity, "E-mail odesílatele").setText("jana@mestec.example")
        scrollDown(activity)
        AppHarness.tap(activity, "Odeslat")

        AppHarness.waitFor { ShadowToast.getTextOfLatestToast() == "Odesláno" }
    }

    @Test
    fun ticketGetsACommentFromItsDetail() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        // the ticket's notification opens its detail
        controller.newIntent(Intent(activity, MainActivity::class.java).putExtra(DEEPLINK_TICKET_ID, "2"))
        AppHarness.settle(activity)

        scrollDown(activity)
        AppHarness.tap(activity, "Přidat komentář")
        type("Komentář", "Kontejnery jsou pořád plné.")
        AppHarness.tap(activity, "Odeslat")

        // The comment counts as sent once its text shows in the detail.
        AppHarness.waitFor { "Kontejnery jsou pořád plné." in AppHarness.visibleTexts(activity) }
    }
}
