/*
 * A function that always returns the fragment it was built with.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment

class AdvancedMapFragmentViewModelStoreOwner(private val fragment: Fragment): () -> Fragment {
    override fun invoke() = fragment
}
