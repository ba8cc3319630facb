/*
 * Reports whether the app holds neither location permission, checking against appContext unless a
 * context is passed in.
 */
package cz.jalmevel.cityguide.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import cz.jalmevel.et_kutils.appContext

class PermissionUtils {
    companion object {
        /**
         * Returns true only when both checks fail, so holding just the coarse permission counts as
         * enabled.
         */
        fun isLocationDisabled(context: Context = appContext) =
            !(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED)
    }
}
