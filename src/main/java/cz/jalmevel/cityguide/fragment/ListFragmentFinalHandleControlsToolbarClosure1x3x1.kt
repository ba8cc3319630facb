package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleControlsToolbarClosure1x3x1(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.sectionViewModel.filterTree.value?.showFilterDialog?.invoke()
    }
}
