/*
 * Calls the producer on each use and returns its store; a ClassCastException results if the
 * produced object is not a ViewModelStoreOwner.
 */
package cz.jalmevel.cityguide.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class SectionMapFragmentOldSpecialViewModelStore(private val ownerProducer: kotlin.Function0<Any>) : kotlin.Function0<ViewModelStore> {

    override operator fun invoke(): androidx.lifecycle.ViewModelStore {
        return (ownerProducer() as androidx.lifecycle.ViewModelStoreOwner).viewModelStore
    }
}
