/*
 * Resolves the owner through the producer on each call, so the store comes from whichever owner
 * exists at that moment.
 */
package cz.norvolix.app

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class NorvolixNewEventsFragmentViewModelStore(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
