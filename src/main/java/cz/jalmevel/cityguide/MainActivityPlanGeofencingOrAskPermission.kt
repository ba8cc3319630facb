/*
 * Plans geofencing notifications when at least one geofencing attribute is stored, asking for
 * location permission first when it is missing.
 */
package cz.jalmevel.cityguide

import android.Manifest
import android.os.Build
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.RC_LOCATION_GEONOTIF
import cz.jalmevel.cityguide.utils.GeofencingUtils
import kotlinx.coroutines.CoroutineScope
import pub.devrel.easypermissions.EasyPermissions

class MainActivityPlanGeofencingOrAskPermission (private val mainActivity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        db

        //do this only if there are geofencing notifications
        if (App.database.attributeDao().getAttributesByType(AttributeType.GEOFEONCING_NOTIFICATION.value).isEmpty()) return

        val perms: Array<String>
        // From API 29 background location is needed as well, since geofences must fire while the
        // app is not in front.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            perms = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        } else {
            perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (EasyPermissions.hasPermissions(mainActivity, *perms)){
            GeofencingUtils.planGeofencingNotification()
        } else {
            // After a grant, EasyPermissions calls requestLocationPermissionForGeofencing again
            // through RC_LOCATION_GEONOTIF, which then reaches the planning branch.
            EasyPermissions.requestPermissions(mainActivity, mainActivity.getString(R.string.location_rationale), RC_LOCATION_GEONOTIF, *perms)
        }
    }
}
