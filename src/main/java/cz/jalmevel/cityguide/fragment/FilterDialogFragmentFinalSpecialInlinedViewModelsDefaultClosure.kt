package cz.jalmevel.cityguide.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class FilterDialogFragmentFinalSpecialInlinedViewModelsDefaultClosure(private val ownerProducer: () -> ViewModelStoreOwner): (() -> ViewModelStore) {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
