/*
 * Callback that delegates to the detail fragment's removeDialog when invoked.
 */
package cz.jalmevel.cityguide.fragment

/**
 * Handles remove action.
 */
internal class MpItemDetailFragmentRemoveAfterLogin(
    private val fragment: MpItemDetailFragment
) : () -> Unit {

    override fun invoke() {
        fragment.removeDialog()
    }
}
