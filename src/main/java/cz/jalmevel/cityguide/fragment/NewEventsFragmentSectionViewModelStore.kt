/*
 * Returns the view model store of whichever owner the wrapped producer supplies each time it is
 * invoked.
 */
package cz.jalmevel.cityguide.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class NewEventsFragmentSectionViewModelStore(private val ownerProducer: Function0<ViewModelStoreOwner>) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
