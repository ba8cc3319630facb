/*
 * Checks the map screens by reading the GeoJSON source behind the basic symbol layer: the guids of
 * its features tell which markers are drawn. One test opens an item's own map and expects only
 * that item's marker. The other waits for the closures' two markers, taps one with touch events at
 * its projected screen point, and checks the detail's title and end date.
 */
package cz.jalmevel.cityguide.fragment

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Items as markers of the map screens: an item with a colour on its own map, the closures with their dates. */
@RunWith(RobolectricTestRunner::class)
class MapMarkersTest {

    /**
     * Maps each feature to its PROPERTY_GUID. It yields an empty list while the map, its style or
     * the source is still missing, so waitFor can poll it before the map has loaded.
     */
    private fun SectionMapFragment.basicMarkers() =
        (mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_BASIC_LAYER)) as? GeoJsonSource)?.features().orEmpty().map { it.getStringProperty("PROPERTY_GUID") }

    @Test
    fun itemWithAColourShowsAsAMarkerOnItsMap() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Kalendář akcí")
        AppHarness.tap(activity, "Vánoční trhy na náměstí") // coloured C62828 in the export
        AppHarness.tap(activity, "Náměstí Míru")

        val map = activity.navigator.lastFragment as SectionMapFragment
        AppHarness.waitFor { map.basicMarkers() == listOf("1003") }
    }

    @Test
    fun closureMarkerOpensItsDetailWithItsDates() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.tap(activity, "Aktuality")
        AppHarness.tap(activity, "Dopravní informace")
        val map = activity.navigator.lastFragment as SectionMapFragment
        AppHarness.waitFor { map.basicMarkers().size == 2 }

        // a finger on the Husova closure's marker (the backend's closure runs from two days ago to twelve days ahead)
        val mapView = activity.findViewById<View>(R.id.mapBoxMapView)
        // The projection gives a point relative to the map view, so the view's window location is
        // added below to get root coordinates.
        val marker = map.mapBoxMap!!.projection.toScreenLocation(LatLng(49.5531, 15.3072))
        val at = IntArray(2).also { mapView.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        // A down event and an up event at the same point, 50 ms apart, make a tap. They are sent
        // through the root view so that normal touch dispatch reaches the map.
        mapView.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + marker.x, at[1] + marker.y, 0))
        mapView.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + marker.x, at[1] + marker.y, 0))

        // 86_400_000 ms is one day, so this is the date twelve days from now in the "d.M."
        // pattern, without zero padding, which must match the end of the detail's "do ..." text.
        val end = SimpleDateFormat("d.M.", Locale.ROOT).format(Date(System.currentTimeMillis() + 12 * 86_400_000L))
        AppHarness.waitFor { "Uzavírka Husovy ulice" in AppHarness.visibleTexts(activity) && AppHarness.visibleTexts(activity).any { it.endsWith("do $end") } }
    }
}
