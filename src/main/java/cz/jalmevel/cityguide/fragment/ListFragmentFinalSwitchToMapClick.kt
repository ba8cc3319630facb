/*
 * Menu click action that opens the section map from the list.
 */
package cz.jalmevel.cityguide.fragment

internal class ListFragmentFinalSwitchToMapClick(private val listFragment: ListFragmentFinal) : () -> Unit {
    override fun invoke() {
        listFragment.switchToMap()
    }
}
