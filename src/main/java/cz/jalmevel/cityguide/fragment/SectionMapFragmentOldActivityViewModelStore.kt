/*
 * Returns, on each call, the hosting activity's ViewModelStore, so view models kept there outlive
 * this fragment.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class SectionMapFragmentOldActivityViewModelStore(private val fragment: Fragment) : kotlin.Function0<ViewModelStore> {

    override operator fun invoke(): androidx.lifecycle.ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
