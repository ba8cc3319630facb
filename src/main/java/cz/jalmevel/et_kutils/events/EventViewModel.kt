/*
 * Holds an Event and an observable position that survive configuration changes.
 */
package cz.jalmevel.et_kutils.events

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class EventViewModel : ViewModel() {
    var event = Event()
    var position = MutableLiveData<Location>()
}
