/*
 * Sets each edited name as the signed-in Firebase user's display name. When no user is signed in,
 * the change is skipped.
 */
package cz.jalmevel.cityguide.fragment

import com.google.firebase.auth.UserProfileChangeRequest
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class ProfileFragmentDisplayNameUpdater internal constructor(private val profileFragment: ProfileFragment)
    : IEditTextDelegate
{
    override fun afterTextChanged(name: String, valid: Boolean) {
        val user = UserProfileChangeRequest.Builder().setDisplayName(name).build()
        profileFragment.auth.currentUser?.updateProfile(user)
    }
}
