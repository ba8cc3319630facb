package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

class DetailFragmentLogicClosure1x34x2x1x1x2x1x1(
    private val fragment: DetailFragment
) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        fragment.navigator?.navigateToProfileNotVerified()
    }
}
