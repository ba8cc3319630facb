/*
 * Zero-argument callback that forwards to the fragment's setupSwipeToDelete method.
 */
package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleSwipeToDelete(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.setupSwipeToDelete()
    }
}
