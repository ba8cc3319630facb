/*
 * Keeps a LatLng position in LiveData that survives configuration changes; it starts with no
 * value.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mapbox.mapboxsdk.geometry.LatLng

class DefectsViewModel: ViewModel() {
    var position = MutableLiveData<LatLng>()
}
