package cz.jalmevel.cityguide.viewModel

import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.model.ItemFull
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The map screen's items, grouped by MapViewModelNew into parking, MHD and other items, drawn as the features of their layers. */
@RunWith(RobolectricTestRunner::class)
class MapViewModelNewTest {

    /**
     * Gives an empty set until the map, its style and the layer's GeoJSON source exist, so waitFor
     * can poll it until the items are drawn.
     */
    private fun SectionMapFragment.guids(layer: String): Set<String> =
        (mapBoxMap?.style?.getSource(getSourceIdForLayer(layer)) as? GeoJsonSource)?.features().orEmpty().map { it.getStringProperty("PROPERTY_GUID") }.toSet()

    @Test
    fun parkingAndTransportMapsDrawTheirItemsOnTheirLayers() {
        val controller = AppHarness.launch()

        AppHarness.open(controller, "cityguide://parking")
        val parking = controller.get().navigator.lastFragment as SectionMapFragment
        // Only the parking item 1007 is on the parking layer.
        AppHarness.waitFor { parking.guids(parking.SYMBOL_PARKING_LAYER) == setOf("1007") }
        // The parking item must not also be drawn on the basic layer.
        assertEquals(emptySet<String>(), parking.guids(parking.SYMBOL_BASIC_LAYER))
        // the free spots of the lot (P1, 120 places) that the backend gives join the parking item's attributes
        AppHarness.waitFor {
            (parking.mapViewModelNew.parkingItems.value?.single() as ItemFull?)?.attributes.orEmpty()
                .any { it.type == AttributeType.PARKING_FREE_SPOTS.value && it.value!!.matches(Regex("\\d+/120")) }
        }

        controller.get().onBackPressed()
        AppHarness.open(controller, "cityguide://mhdPositions")
        val transport = controller.get().navigator.lastFragment as SectionMapFragment
        // the buses' positions from the backend on the MHD layer, the section's own stop on the basic one
        AppHarness.waitFor { transport.guids(transport.SYMBOL_MHD_LAYER) == setOf("90000", "90001", "90002") }
        assertEquals(setOf("1013"), transport.guids(transport.SYMBOL_BASIC_LAYER))
        // The parking layer stays empty on the MHD map.
        assertEquals(emptySet<String>(), transport.guids(transport.SYMBOL_PARKING_LAYER))
    }
}
