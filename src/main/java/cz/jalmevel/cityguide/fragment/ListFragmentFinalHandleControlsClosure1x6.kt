package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleControlsClosure1x6(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.showFilterFromTo()
    }
}
