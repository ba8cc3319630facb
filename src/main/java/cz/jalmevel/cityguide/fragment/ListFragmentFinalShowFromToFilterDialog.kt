package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.filters.FilterHelper

/**
 * Makes the same dialog call as the plain filter click, but with filterType2 set to FROM_TO, using
 * the fragment's section guid, color and child fragment manager.
 */
internal class ListFragmentFinalShowFromToFilterDialog(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        FilterHelper.showFilterDialog(listFragment.section.guid, listFragment.sectionColor, listFragment.childFragmentManager, filterType2 = FilterType2.FROM_TO)
    }
}
