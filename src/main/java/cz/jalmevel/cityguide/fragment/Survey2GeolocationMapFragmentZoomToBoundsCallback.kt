/*
 * Camera-animation callback. On finish it hides loading and shows the result dialog with true; on
 * cancel it only hides loading.
 */
package cz.jalmevel.cityguide.fragment

import com.mapbox.mapboxsdk.maps.MapboxMap

class Survey2GeolocationMapFragmentZoomToBoundsCallback(private val fragment: Survey2GeolocationMapFragment) : MapboxMap.CancelableCallback {
    override fun onFinish() {
        fragment.hideLoading()
        fragment.showResultDialog(true)
    }

    override fun onCancel() {
        fragment.hideLoading()
    }
}
