/*
 * Holds the defect being edited and observable location and map positions, kept across
 * configuration changes.
 */
package cz.jalmevel.et_kutils.defects

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DefectViewModel : ViewModel() {
    var defect = Defect()
    var position = MutableLiveData<Location>()
    var xyPosition = MutableLiveData<MapBoxPosition>()
}
