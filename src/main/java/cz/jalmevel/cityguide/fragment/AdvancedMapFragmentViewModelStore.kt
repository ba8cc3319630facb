/*
 * Supplies a ViewModelStore lazily: each call asks the producer for an owner again and returns
 * that owner's store.
 */
package cz.jalmevel.cityguide.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class AdvancedMapFragmentViewModelStore(private val ownerProducer: () -> ViewModelStoreOwner): () -> ViewModelStore {
    override fun invoke() = ownerProducer().viewModelStore
}
