package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleControlsClosure1x8(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.handleHeaderSelect()
    }
}
