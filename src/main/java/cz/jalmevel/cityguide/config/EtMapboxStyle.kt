package cz.jalmevel.cityguide.config

/**
 * A MapBox style, given as a style URL such as "mapbox://styles/mapbox/streets-v11"
 * and/or as a uri.
 */
data class EtMapboxStyle(
    val style: String? = null,
    val uri: String? = null
) {

    companion object {
        /**
         * Presets set only the style URL; uri stays null.
         */
        val street = EtMapboxStyle("mapbox://styles/mapbox/streets-v11")
        val satellite = EtMapboxStyle("mapbox://styles/mapbox/satellite-v9")
    }
}
