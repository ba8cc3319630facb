/*
 * Function that always returns the fragment it was constructed with.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment

class NewEventsFragmentSectionViewModelStoreOwner(private val thisViewModels: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
