/*
 * Emits a Pair whenever either source changes, filling the other slot with that source's current
 * value, which may be null.
 */
package cz.jalmevel.et_kutils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class DoubleTrigger<A, B>(a: LiveData<A>, b: LiveData<B>) : MediatorLiveData<Pair<A?, B?>>() {
    init {
        this.addSource(a) { value = Pair(it, b.value) }
        this.addSource(b) { value = Pair(a.value, it) }
    }
}
