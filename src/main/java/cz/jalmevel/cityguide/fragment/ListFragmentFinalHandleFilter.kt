/*
 * Invokable that applies a FILTER control by calling handleFilters on ListFragmentFinal.
 */
package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleFilter(private val listFragment: ListFragmentFinal) : () -> Unit{
    override fun invoke() {
        listFragment.handleFilters()
    }
}
