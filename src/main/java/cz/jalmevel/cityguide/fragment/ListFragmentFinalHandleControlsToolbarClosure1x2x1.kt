package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleControlsToolbarClosure1x2x1(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.sectionViewModel.filterTree.value?.showFilterFromToDialog?.invoke()
    }
}
