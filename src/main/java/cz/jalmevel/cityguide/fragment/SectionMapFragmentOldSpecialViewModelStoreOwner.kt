/*
 * Always returns the fragment it was constructed with, on every call.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment

class SectionMapFragmentOldSpecialViewModelStoreOwner(private val fragment: Fragment) : kotlin.Function0<Fragment> {

    override operator fun invoke(): androidx.fragment.app.Fragment {
        return fragment
    }
}
