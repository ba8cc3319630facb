/*
 * Names four kinds of filter use: regular, new events, map layer and map style.
 */
package cz.jalmevel.cityguide.filters

enum class FilterUsage {

    REGULAR,
    NEW_EVENTS,
    MAPBOX_LAYER,
    MAPBOX_STYLE
}
