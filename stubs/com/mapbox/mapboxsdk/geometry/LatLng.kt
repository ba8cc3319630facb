// Stand-in for the Mapbox Maps SDK v9 LatLng (com.mapbox.mapboxsdk.geometry): a plain coordinate pair, Parcelable as in the SDK.
package com.mapbox.mapboxsdk.geometry

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

/**
 * No range check on latitude or longitude here, while the SDK's setters throw on out-of-range
 * values.
 */
class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0) : Parcelable {

    constructor(location: Location) : this(location.latitude, location.longitude)

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(latitude)
        out.writeDouble(longitude)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "LatLng [latitude=$latitude, longitude=$longitude]"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LatLng> {
            override fun createFromParcel(source: Parcel): LatLng = LatLng(source.readDouble(), source.readDouble())
            override fun newArray(size: Int): Array<LatLng?> = arrayOfNulls(size)
        }
    }
}
