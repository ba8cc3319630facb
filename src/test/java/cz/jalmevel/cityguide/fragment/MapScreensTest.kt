package cz.jalmevel.cityguide.fragment

import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MpDates
import cz.jalmevel.cityguide.model.getMaskedPan
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.utils.CityguidePrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat

/**
 * The map screens: the Mapa tile's places and their filter, the closures map's styles and layers, the parking lot's MPLA
 * payment with a card paired through its page; the feeling and advanced maps opened from their links, a tap on the map, the defect form's place picker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class MapScreensTest {

    /** A toolbar icon, found by the title that it reads out. */
    private fun MainActivity.icon(title: String): View =
        AppHarness.find(window.decorView) { it.contentDescription == title } ?: error("no \"$title\" icon: ${AppHarness.visibleTexts(this)}")

    /** The switch or radio button on the filter row that reads [text]. */
    private fun buttonOf(text: String): View = AppHarness.find(AppHarness.findText(text)!!.parent as View) { it is CompoundButton }!!

    private fun SectionMapFragment.places() = (mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_BASIC_LAYER)) as? GeoJsonSource)
        ?.features().orEmpty().map { it.getStringProperty("PROPERTY_GUID") }.toSet()

    @Test
    fun mapTileShowsItsPlacesItsFilterHidesAKindAndBackReturns() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Mapa")
        val map = activity.navigator.lastFragment as SectionMapFragment
        // All three places before any filter.
        AppHarness.waitFor { map.places() == setOf("1061", "1062", "1063") }

        // the map's only toolbar icon: its filter
        AppHarness.tap(activity, AppHarness.find(activity.window.decorView) { it is ActionMenuItemView }!!)
        // Switching "Příroda" off hides 1062 only.
        AppHarness.tap(activity, buttonOf("Příroda"))
        AppHarness.waitFor { map.places() == setOf("1061", "1063") }
        // The filter dialog is closed first; Back then leaves the map.
        ShadowDialog.getLatestDialog().onBackPressed()
        activity.onBackPressed()
        AppHarness.settle(activity)
        assertTrue(activity.navigator.lastFragment is DashboardFragment)
    }

    @Test
    fun closuresMapTakesItsStyleFromItsLinkAndSwitchesStyleAndLayersInItsDialogs() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Aktuality")
        AppHarness.tap(activity, "Mapa uzavírek")
        val map = activity.navigator.lastFragment as AdvancedMapFragment
        // The style comes from the link that opened the map.
        assertEquals("mapbox://styles/mapbox/streets-v11", map.mapBoxMap?.style?.uri)

        AppHarness.tap(activity, activity.icon("Filtr"))
        val texts = AppHarness.visibleTexts(activity)
        // The layers dialog lists both layers.
        assertTrue(texts.toString(), texts.containsAll(listOf("Uzavírky", "Objížďky")))
        ShadowDialog.getLatestDialog().onBackPressed()
        AppHarness.settle(activity)

        // On this map that icon's dialog holds the styles.
        AppHarness.tap(activity, activity.icon("Filtr podle data"))
        AppHarness.tap(activity, buttonOf("Letecká"))
        // The new style loads asynchronously.
        AppHarness.waitFor { map.mapBoxMap?.style?.uri == "mapbox://styles/mapbox/satellite-v9" }
        // closed: the next start in this test process imports the content again under it
        ShadowDialog.getLatestDialog().onBackPressed()
        AppHarness.settle(activity)
    }

    /** The user and the paired card are kept in state that outlives one test's app. */
    @After
    fun signOut() {
        // Runs after each test, so the next one starts signed out and without a card.
        FirebaseAuth.getInstance().signOut()
        CityguidePrefs.mplaCard = null
    }

    @Test
    fun parkingIsPaidWithAnMplaCardPairedThroughItsPage() {
        // Signed in before the start, so the profile has a user to pair a card to.
        FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("obcan-3", "petr@mestec.example", "Petr"))
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Parkoviště")
        AppHarness.tap(activity, "MPLA platba")
        AppHarness.tap(activity, "OK") // "Připojit MPLA účet": the profile pairs a card first
        AppHarness.tap(activity, "Spárovat MPLA kartu")
        AppHarness.tap(activity, "Ne")
        // the card's permission page leads the web view on to the app's link with the card's handle
        AppHarness.followRedirect(AppHarness.find(AppHarness.windowRoots().last()) { it is WebView } as WebView)
        AppHarness.waitFor { "Úspěšně získaná MPLA karta" in AppHarness.visibleTexts(activity) }
        // Kept to check that the payment screen names this card.
        val pan = CityguidePrefs.mplaCard.getMaskedPan()!!
        AppHarness.tap(activity, "OK")

        // Back, then the payment again, now with the card paired.
        activity.onBackPressed()
        AppHarness.settle(activity)
        AppHarness.tap(activity, "MPLA platba")
        AppHarness.tap(activity, "Zadejte RZ")
        (AppHarness.find(AppHarness.windowRoots().last()) { it is EditText } as EditText).setText("1AB2345")
        AppHarness.tap(activity, "OK")
        val options = AppHarness.visibleTexts(activity)
        // The row after "1 h" holds its range: the text after the first space, split at '-', gives
        // 18:29 and 19:29.
        val (from, till) = options[options.indexOf("1 h") + 1].substringAfter(' ').split('-') // "Dnes 18:29-19:29"
        AppHarness.tap(activity, "1 h")
        // The paired card is offered by its masked number.
        assertTrue(AppHarness.visibleTexts(activity).any { it.contains("MPLA karta: $pan") })
        AppHarness.tap(activity, "Zaplatit")
        AppHarness.waitFor { activity.navigator.lastFragment is MplaDetailFragment && "Zaplaceno" in AppHarness.visibleTexts(activity) }
        // the overview: paid from the option's start till its end, and the server's text in the same zone
        val paid = (activity.navigator.lastFragment as MplaDetailFragment).mpladetailViewModel.paymentResVal.value!!
        // Formatted in the default zone, as the option's times were shown.
        assertEquals(listOf(from, till), listOf(paid.paidFrom, paid.paidTill).map { SimpleDateFormat("HH:mm").format(it!!) })
        val texts = AppHarness.visibleTexts(activity)
        // The period as the app formats it must be on screen.
        assertTrue(CityguideDateUtils.getFormattedDate(MpDates(startDate = paid.paidFrom, endDate = paid.paidTill)).trim() in texts)
        // The end of the period alone.
        assertTrue("Zaplaceno do $till" in texts)
    }

    @Test
    fun feelingMapOpensAndATapBesideTheMarkersHidesTheInfo() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Služby občanům")
        AppHarness.tap(activity, "Pocitová mapa")
        assertEquals(FeelingMapFragment::class.java, activity.navigator.lastFragment?.javaClass)
        repeat(2) { activity.onBackPressed(); AppHarness.settle(activity) } // to the dashboard
        AppHarness.tap(activity, "Mapa")
        val map = activity.navigator.lastFragment as SectionMapFragment
        AppHarness.waitFor { map.places().isNotEmpty() }
        val mapView = map.requireView().findViewById<MapView>(R.id.mapBoxMapView)
        val sheet = BottomSheetBehavior.from(map.requireView().findViewById<View>(R.id.bottomSheetFrameLayout))
        // With no fraction given, the tap lands where the camera has the places, so a marker's
        // info opens.
        AppHarness.tap(activity, mapView) // the camera is on the places: a marker's info
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
        // 5 % across and 10 % down is beside the markers.
        AppHarness.tap(activity, mapView, 0.05f, 0.1f) // below the back button
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.state)
    }

    @Test
    fun theDefectFormsPlacePickerShowsItsPinAndDoneReturnsThePlace() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Služby občanům")
        AppHarness.tap(activity, "Hlášení závad")
        AppHarness.tap(activity, AppHarness.find(activity.window.decorView) { it.contentDescription == "Nová" }!!)
        val form = activity.navigator.lastFragment as DefectsFragment
        val list = AppHarness.find(form.requireView()) { it is RecyclerView } as RecyclerView
        // The "Where" field, found by its hint.
        fun where() = AppHarness.find(list) { it is TextInputLayout && it.hint.toString().startsWith("Kde") }
        // Half a screen at a time until the field is laid out or the list ends, settling after
        // each step.
        while (where() == null && list.canScrollVertically(1)) list.scrollBy(0, list.height / 2).also { AppHarness.settle(activity) }
        AppHarness.tap(activity, where()!!)

        val picker = form.childFragmentManager.fragments.filterIsInstance<LocationPickerFragment>().single()
        // The pin can only show once its image is in the style.
        assertNotNull("the pin's image", picker.mapBoxMap?.style?.getImage("iconToRefactor"))
        // The picker's one annotation.
        val pin = picker.symbolManager!!.annotations.valueAt(0).latLng
        // The picker writes nothing to the defect before "Hotovo".
        assertNull(form.defectViewModel.defect.lat)
        AppHarness.tap(activity, "Hotovo")
        // Within 1e-9 degrees: the pin's place passes over unchanged.
        assertEquals(pin.latitude, form.defectViewModel.defect.lat!!, 1e-9)
        assertEquals(pin.longitude, form.defectViewModel.defect.lng!!, 1e-9)
    }
}
