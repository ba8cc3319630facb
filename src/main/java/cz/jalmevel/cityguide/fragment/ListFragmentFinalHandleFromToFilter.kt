/*
 * Invokable that turns on the from-to date filter of ListFragmentFinal.
 */
package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleFromToFilter(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.showFilterFromTo()
    }
}
