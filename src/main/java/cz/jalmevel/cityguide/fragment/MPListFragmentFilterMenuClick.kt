/*
 * Zero-argument callback that opens the filter dialog of the MPListFragment it holds.
 */
package cz.jalmevel.cityguide.fragment

import kotlin.jvm.internal.Lambda

internal class MPListFragmentFilterMenuClick(private val fragment: MPListFragment) : Lambda<Unit>(0), () -> Unit {

    override fun invoke() {
        fragment.showFilterDialog()
    }
}
