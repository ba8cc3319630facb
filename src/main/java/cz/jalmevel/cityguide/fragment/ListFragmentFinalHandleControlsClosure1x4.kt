package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleControlsClosure1x4(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.showSearch()
    }
}
