/*
 * Starts the intent built by IntentUtils.showOnMap for the given coordinates and fixed map title,
 * from the detail fragment.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.IntentUtils

internal class TicketDetailFragmentShowOnMap(private val fragment: TicketDetailFragment, private val mapTitle: String) : (Double, Double) -> Unit {
    override fun invoke(lat: Double, lng: Double) {
        fragment.startActivity(IntentUtils.showOnMap(lat, lng, mapTitle))
    }
}
