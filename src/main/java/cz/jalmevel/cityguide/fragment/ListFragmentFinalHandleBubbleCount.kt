/*
 * Zero-argument callback that forwards to the fragment's handleUnreadBubble method.
 */
package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleBubbleCount(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.handleUnreadBubble()
    }
}
