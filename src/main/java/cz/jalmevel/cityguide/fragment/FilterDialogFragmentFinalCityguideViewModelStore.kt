/*
 * Turns a producer of a ViewModelStoreOwner into a producer of its ViewModelStore, calling the
 * owner producer again on every call.
 */
package cz.jalmevel.cityguide.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class FilterDialogFragmentFinalCityguideViewModelStore(private val ownerProducer: () -> ViewModelStoreOwner): (() -> ViewModelStore) {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
