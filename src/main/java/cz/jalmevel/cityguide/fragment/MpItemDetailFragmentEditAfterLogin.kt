/*
 * Callback that opens the detail fragment's edit screen through showEdit.
 */
package cz.jalmevel.cityguide.fragment

internal class MpItemDetailFragmentEditAfterLogin(
    private val fragment: MpItemDetailFragment
) : () -> Unit {

    override fun invoke() {
        fragment.showEdit()
    }
}
