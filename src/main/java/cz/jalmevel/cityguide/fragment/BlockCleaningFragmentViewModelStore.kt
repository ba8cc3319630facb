/*
 * Returns the ViewModelStore of the owner that the producer gives, calling the producer again on
 * every call.
 */
package cz.jalmevel.cityguide.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class BlockCleaningFragmentViewModelStore(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
