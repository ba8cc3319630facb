/*
 * Publishes the device location as a pair of a permission flag and a location, taken from the
 * fused location provider only while the LiveData has active observers. Activation checks
 * permission, posts a cached last-known value, then subscribes to periodic updates on the main
 * looper. Deactivation removes the same callback object. Every value goes through postValue, so
 * delivery to observers is asynchronous even when posted from the main thread.
 */
package cz.jalmevel.cityguide.livedata

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * Current location of the device (fused location provider).
 * first = location permission granted, second = last known location (null when unknown)
 */
class LocationLiveData(private val context: Context) : LiveData<Pair<Boolean, Location?>>() {

    /**
     * Created on first access, which happens in onActive after the permission check passes or in
     * onInactive.
     */
    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Asks for a fix every 10 000 ms and accepts updates as often as every 5 000 ms (10 000 / 2),
     * at balanced power accuracy rather than high accuracy.
     */
    private val locationRequest: LocationRequest = LocationRequest.create()
        .setInterval(UPDATE_INTERVAL_MS)
        .setFastestInterval(UPDATE_INTERVAL_MS / 2)
        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

    /**
     * One shared callback instance, because removeLocationUpdates only stops the subscription
     * registered with this exact object. A result without a lastLocation is dropped rather than
     * posted as null.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let { postValue(Pair(true, it)) }
        }
    }

    /**
     * Either fine or coarse permission counts as granted, so the flag can be true with only coarse
     * accuracy.
     */
    private fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * The lint check is suppressed because hasPermission is checked before any location call
     * below.
     */
    @SuppressLint("MissingPermission")
    override fun onActive() {
        super.onActive()
        if (!hasPermission()) {
            // Without permission no request is made, and observers get (false, null) as the only
            // value.
            postValue(Pair(false, null))
            return
        }
        // A null cached location and a failed task both post (true, null), so the flag stays true
        // whenever permission is held.
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location: Location? -> postValue(Pair(true, location)) }
            .addOnFailureListener { postValue(Pair(true, null)) }
        // Later values arrive through locationCallback until onInactive removes it.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    override fun onInactive() {
        super.onInactive()
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    companion object {
        private const val UPDATE_INTERVAL_MS = 10_000L
    }
}
