/*
 * Zero-argument callback that casts its stored receiver to MPListFragment and calls createItem.
 */
package cz.jalmevel.cityguide.fragment

internal class MPListFragmentCreateItemAfterLogin(private val receiver: Any?) : () -> Unit {
    override fun invoke() {
        (this.receiver as MPListFragment).createItem()
    }

}
