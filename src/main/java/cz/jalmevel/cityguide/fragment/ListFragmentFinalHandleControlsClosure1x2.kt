package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleControlsClosure1x2(private val listFragment: ListFragmentFinal) : () -> Unit{
    override fun invoke() {
        listFragment.handleFilters()
    }
}
