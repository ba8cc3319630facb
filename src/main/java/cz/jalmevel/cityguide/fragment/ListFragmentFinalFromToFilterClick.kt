/*
 * Calls the filter tree's showFilterFromToDialog callback, and does nothing while the tree value
 * or that callback is null.
 */
package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalFromToFilterClick(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.sectionViewModel.filterTree.value?.showFilterFromToDialog?.invoke()
    }
}
