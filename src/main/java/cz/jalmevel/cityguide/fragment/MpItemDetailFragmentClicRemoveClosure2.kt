package cz.jalmevel.cityguide.fragment

/**
 * Handles remove action.
 */
internal class MpItemDetailFragmentClicRemoveClosure2(
    private val fragment: MpItemDetailFragment
) : () -> Unit {

    override fun invoke() {
        fragment.removeDialog()
    }
}
