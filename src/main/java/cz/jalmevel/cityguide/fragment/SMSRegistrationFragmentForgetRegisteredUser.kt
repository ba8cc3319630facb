/*
 * Dialog click handler that clears the stored SMS user and code, then redraws the fragment through
 * showData; both arguments are ignored.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

import cz.jalmevel.cityguide.utils.CityguidePrefs

internal class SMSRegistrationFragmentForgetRegisteredUser(private val fragment: SMSRegistrationFragment) : (DialogInterface, Int) -> Unit {
    override fun invoke(p1: DialogInterface, p2: Int) {
        CityguidePrefs.userForSMS = null
        CityguidePrefs.SMSCode = null
        fragment.showData()
    }
}
