package cz.jalmevel.cityguide.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.mapbox.mapboxsdk.maps.MapView
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map screens: opened from their links, a tap on the map, the defect form's place picker. */
@RunWith(RobolectricTestRunner::class)
class MapScreensTest {

    @Test
    fun feelingMapAndAdvancedMapOpenAndATapBesideTheMarkersHidesTheInfo() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.open(controller, "cityguide://feelingMap")
        assertEquals(FeelingMapFragment::class.java, activity.navigator.lastFragment?.javaClass)
        AppHarness.open(controller, "cityguide://mapbox")
        assertEquals(AdvancedMapFragment::class.java, activity.navigator.lastFragment?.javaClass)

        AppHarness.open(controller, "cityguide://map")
        val map = activity.navigator.lastFragment as SectionMapFragment
        AppHarness.tap(activity, map.requireView().findViewById<MapView>(R.id.mapBoxMapView))
        val sheet = map.requireView().findViewById<View>(R.id.bottomSheetFrameLayout)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).state)
    }

    @Test
    fun theDefectFormsPlacePickerShowsItsPinAndDoneReturnsThePlace() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        AppHarness.open(controller, "cityguide://defects")
        AppHarness.tap(activity, AppHarness.find(activity.window.decorView) { it.contentDescription == "Nová" }!!)
        val form = activity.navigator.lastFragment as DefectsFragment
        val list = AppHarness.find(form.requireView()) { it is RecyclerView } as RecyclerView
        fun where() = AppHarness.find(list) { it is TextInputLayout && it.hint.toString().startsWith("Kde") }
        while (where() == null && list.canScrollVertically(1)) list.scrollBy(0, list.height / 2).also { AppHarness.settle(activity) }
        AppHarness.tap(activity, where()!!)

        val picker = form.childFragmentManager.fragments.filterIsInstance<LocationPickerFragment>().single()
        assertNotNull("the pin's image", picker.mapBoxMap?.style?.getImage("iconToRefactor"))
        val pin = picker.symbolManager!!.annotations.valueAt(0).latLng
        assertNull(form.defectViewModel.defect.lat)
        AppHarness.tap(activity, "Hotovo")
        assertEquals(pin.latitude, form.defectViewModel.defect.lat!!, 1e-9)
        assertEquals(pin.longitude, form.defectViewModel.defect.lng!!, 1e-9)
    }
}
