/*
 * When invoked, passes the nullable latitude and longitude through lets and starts the map intent
 * that IntentUtils.showOnMap builds, with an empty label.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.lets

internal class MpBusinessCardWidgetShowOnMap(private val lat: Double?, private val lon:Double?):()->Unit {

    override fun invoke() {
        lets(lat, lon) { latitude, longitude ->
            appContext.startActivity(IntentUtils.showOnMap(latitude, longitude, ""))
        }
    }
}
