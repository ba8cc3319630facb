/*
 * Builds a SectionViewModel after launch and observes its sort-applied sections forever, recording
 * the guid order of section 102's items. After the first wait, each change of sortType is asserted
 * right away, without waiting. Distance sorting needs a device location. The test supplies it by
 * calling LocationLiveData's private callback with a fixed point and idling the main looper.
 */
package cz.jalmevel.cityguide.filters

import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.livedata.LocationLiveData
import cz.jalmevel.cityguide.preparator.LiveDataRepository
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The order of a section's items in its list: by sort index, date, distance from the device, release date. */
@RunWith(RobolectricTestRunner::class)
class ListItemMediatorLiveDataTest {

    @Test
    fun sortsTheSectionsItemsByDateDistanceAndReleaseDate() {
        AppHarness.launch()
        val viewModel = SectionViewModel()
        var order: List<Long>? = null
        // observeForever keeps the source active without a lifecycle owner, and order stays null
        // until an emission contains section 102.
        viewModel.filteredSecEag(setOf(ControlType.SORT), viewModel.sections)!!
            .observeForever { sections -> order = sections?.firstOrNull { it.guid == 102L }?.items?.map { it.guid } }
        viewModel.sectionGuid.value = 102L
        // Polls until the first emission holding section 102 fills order.
        AppHarness.waitFor { order != null }
        assertEquals("by sort index", listOf(1003L, 1004L, 1012L), order)

        // 1012 comes first because its next start date is the earliest of the three.
        viewModel.sortType.value = OptionType.DATE_SORT.value
        assertEquals("by the next start date", listOf(1012L, 1004L, 1003L), order)

        // the device's location as the fused location provider (not on the JVM) hands it to the app's callback
        val callback = LocationLiveData::class.java.getDeclaredField("locationCallback").apply { isAccessible = true }
            .get(LiveDataRepository.locationLiveData) as LocationCallback
        // A single Location at 49.5524, 15.3011 is delivered as the provider's result.
        callback.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 49.5524; longitude = 15.3011 })))
        // Idling the main looper delivers the posted location update before the distance sort is
        // chosen.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.sortType.value = OptionType.DISTANCE_SORT.value
        // 1004 is nearest to the given point, and 1012 is farthest.
        assertEquals("nearest first", listOf(1004L, 1003L, 1012L), order)

        viewModel.sortType.value = OptionType.RELEASE_DATE_SORT.value
        // 1012 drops out of the list because it has no release date.
        assertEquals("newest first, items without a release date left out", listOf(1004L, 1003L), order)
    }
}
