// Stand-in for the Mapbox core PermissionsManager (com.mapbox.android.core.permissions): asks for the location permissions and reports the answer.
package com.mapbox.android.core.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsManager(private val listener: PermissionsListener?) {

    fun requestLocationPermissions(activity: Activity?) {
        activity ?: return
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val toExplain = permissions.filter { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        if (toExplain.isNotEmpty()) {
            listener?.onExplanationNeeded(toExplain)
        }
        ActivityCompat.requestPermissions(activity, permissions, LOCATION_PERMISSIONS_REQUEST_CODE)
    }

    /** Hands the answer of the request made by [requestLocationPermissions] to the listener. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == LOCATION_PERMISSIONS_REQUEST_CODE) {
            // Reports granted if any answer is granted, while the library looks only at the first
            // answer.
            listener?.onPermissionResult(grantResults.any { it == PackageManager.PERMISSION_GRANTED })
        }
    }

    companion object {
        private const val LOCATION_PERMISSIONS_REQUEST_CODE = 0

        @JvmStatic
        fun areLocationPermissionsGranted(context: Context?): Boolean {
            context ?: return false
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
    }
}
