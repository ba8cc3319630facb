package cz.jalmevel.cityguide.fragment

import com.mapbox.mapboxsdk.maps.MapboxMap

class Survey2GeolocationMapFragmentZoomToBoundsOnSuccessClosure2x2x2(private val fragment: Survey2GeolocationMapFragment) : MapboxMap.CancelableCallback {
    override fun onFinish() {
        fragment.hideLoading()
        fragment.showResultDialog(true)
    }

    override fun onCancel() {
        fragment.hideLoading()
    }
}
