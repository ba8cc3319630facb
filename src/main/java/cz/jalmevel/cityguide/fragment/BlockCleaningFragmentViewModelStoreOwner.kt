/*
 * Producer that always returns the fragment given at construction.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment

class BlockCleaningFragmentViewModelStoreOwner(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment = fragment
}
