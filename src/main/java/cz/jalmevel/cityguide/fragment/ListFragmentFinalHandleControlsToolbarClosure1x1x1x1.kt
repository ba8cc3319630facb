package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleControlsToolbarClosure1x1x1x1(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.switchToMap()
    }
}
