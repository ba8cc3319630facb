/*
 * Builds a map intent for the given coordinates, labelled with mapTitle, and starts it from the
 * detail fragment.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.IntentUtils

/**
 * Shows the location on a map
 */
internal class MpItemDetailFragmentShowOnMap(
    private val fragment: MpItemDetailFragment,
    private val mapTitle: String
) : (Double, Double) -> Unit {

    override fun invoke(latitude: Double, longitude: Double) {
        fragment.startActivity(IntentUtils.showOnMap(latitude, longitude, mapTitle))
    }

}
