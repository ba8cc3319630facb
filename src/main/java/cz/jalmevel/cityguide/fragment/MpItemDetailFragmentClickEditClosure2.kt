package cz.jalmevel.cityguide.fragment

internal class MpItemDetailFragmentClickEditClosure2(
    private val fragment: MpItemDetailFragment
) : () -> Unit {

    override fun invoke() {
        fragment.showEdit()
    }
}
