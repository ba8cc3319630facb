package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.filters.FilterHelper

internal class ListFragmentFinalHandleFiltersClosure1x1(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        FilterHelper.showFilterDialog(listFragment.section.guid, listFragment.sectionColor, listFragment.childFragmentManager)
    }
}
