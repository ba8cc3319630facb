/*
 * Dialog click handler that only calls sendLogout on the given fragment, ignoring the dialog and
 * button index.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

internal class SMSRegistrationFragmentLogoutVerifiedUser(private val fragment: SMSRegistrationFragment) : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        fragment.sendLogout()
    }
}
