package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleControlsClosure1x5(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.setupSwipeToDelete()
    }
}
