/*
 * Click callback that opens a new MPListFragment for the same SLUGNAME (empty if absent), titled
 * "Moje " plus the lowercased section title, with the user-list flag set.
 */
package cz.jalmevel.cityguide.fragment

import kotlin.jvm.internal.Lambda

internal class MPListFragmentMyListFabClick(private val fragment: MPListFragment) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        // Nothing is navigated when the fragment has no navigator.
        fragment.navigator?.navigate(
                MPListFragment.newInstance(
                        fragment.arguments?.getString("SLUGNAME") ?: "",
                        "Moje ${fragment.sectionTitle.toLowerCase()}",
                        true
                )
        )
    }
}
