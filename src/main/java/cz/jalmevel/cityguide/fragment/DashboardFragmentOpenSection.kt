/*
 * A no-argument callback that opens the given section through the fragment's navigator, if one is
 * set.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.SectionBrief

internal class DashboardFragmentOpenSection(private val fragment: DashboardFragment, private val section: SectionBrief) : () -> Unit {

    override operator fun invoke() {
        fragment.navigator?.navigate(section)
    }
}
