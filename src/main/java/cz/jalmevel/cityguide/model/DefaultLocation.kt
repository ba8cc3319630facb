/*
 * Mutable default coordinates, plus a flag for requesting device location.
 */
package cz.jalmevel.cityguide.model

class DefaultLocation(
    var lat: Double = 49.687716,
    var lng: Double = 14.006656,
    var shouldRequestLocation: Boolean = false
)
