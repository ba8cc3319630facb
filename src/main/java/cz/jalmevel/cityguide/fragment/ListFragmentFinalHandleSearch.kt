/*
 * Invokable that creates the search widget of ListFragmentFinal.
 */
package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalHandleSearch(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.showSearch()
    }
}
