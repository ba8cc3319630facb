/*
 * Zero-argument callback that forwards to the fragment's handleHeaderSelect method.
 */
package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleHeaderSelect(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.handleHeaderSelect()
    }
}
