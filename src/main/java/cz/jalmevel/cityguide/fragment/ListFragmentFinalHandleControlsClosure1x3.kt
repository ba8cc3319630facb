package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleControlsClosure1x3(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.handleUnreadBubble()
    }
}
