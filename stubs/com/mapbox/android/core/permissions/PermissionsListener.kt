// Stand-in for the Mapbox core PermissionsListener (com.mapbox.android.core.permissions): not served here.
package com.mapbox.android.core.permissions

interface PermissionsListener {
    fun onExplanationNeeded(permissionsToExplain: List<String?>?)
    fun onPermissionResult(granted: Boolean)
}
