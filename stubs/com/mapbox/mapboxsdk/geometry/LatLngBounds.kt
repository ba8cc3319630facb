// Stand-in for the Mapbox Maps SDK v9 LatLngBounds (com.mapbox.mapboxsdk.geometry): the box around the included points.
package com.mapbox.mapboxsdk.geometry

class LatLngBounds(
    val latitudeNorth: Double,
    val longitudeEast: Double,
    val latitudeSouth: Double,
    val longitudeWest: Double
) {
    val center: LatLng
        get() = LatLng((latitudeNorth + latitudeSouth) / 2.0, (longitudeEast + longitudeWest) / 2.0)

    class Builder {
        private val latLngs = ArrayList<LatLng>()

        fun include(latLng: LatLng): Builder {
            latLngs.add(latLng)
            return this
        }

        fun includes(latLngs: List<LatLng>): Builder {
            this.latLngs.addAll(latLngs)
            return this
        }

        fun build(): LatLngBounds {
            if (latLngs.size < 2) {
                throw InvalidLatLngBoundsException(latLngs.size)
            }
            return LatLngBounds(
                latLngs.maxOf { it.latitude },
                latLngs.maxOf { it.longitude },
                latLngs.minOf { it.latitude },
                latLngs.minOf { it.longitude }
            )
        }
    }

    override fun toString(): String = "N:$latitudeNorth; E:$longitudeEast; S:$latitudeSouth; W:$longitudeWest"
}

/** Thrown by [LatLngBounds.Builder.build] when fewer than two points were included, as in the SDK. */
class InvalidLatLngBoundsException(count: Int) :
    RuntimeException("Cannot create a LatLngBounds from $count items")
