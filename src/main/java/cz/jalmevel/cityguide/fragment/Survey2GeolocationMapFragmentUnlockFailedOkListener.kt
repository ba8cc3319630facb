/*
 * Stateless dialog button listener whose click adds nothing beyond the dialog's own handling.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

internal object Survey2GeolocationMapFragmentUnlockFailedOkListener : (DialogInterface, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        //ignore
    }
}
