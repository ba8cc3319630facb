package cz.norvolix.app

import androidx.fragment.app.Fragment

/**
 * Returns the fragment it was built with, as a () -> Fragment.
 */
class NorvolixNewEventsFragmentViewModelStoreOwner(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
