/*
 * Dialog button handler that ignores both arguments and asks the fragment's navigator, if any, to
 * open the profile-not-verified screen.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

class DetailFragmentNavigateToProfileNotVerified(
    private val fragment: DetailFragment
) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        fragment.navigator?.navigateToProfileNotVerified()
    }
}
