/*
 * Returns, on each call, the default ViewModel factory of the activity hosting the given fragment.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class SectionMapFragmentOldActivityViewModelFactory(private val fragment: Fragment) : kotlin.Function0<ViewModelProvider.Factory> {

    override operator fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        // requireActivity throws if the fragment is not attached to an activity.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
