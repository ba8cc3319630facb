/*
 * Dialog button listener that unlocks the survey's geolocation, saves it, pushes it to the parent
 * detail view model, and navigates back.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

import cz.jalmevel.cityguide.repository.Survey2Repository
import cz.jalmevel.et_kutils.tickets.Survey2

internal class Survey2GeolocationMapFragmentUnlockSurvey(val sur: Survey2?, val fragment: Survey2GeolocationMapFragment) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        if (sur != null) {
            sur.geolocationUnlocked = true
        }

        // A null survey returns here and skips the save, the post and the back navigation.
        Survey2Repository.updateSurvey(sur ?: return)

        (fragment.parentFragment as? Survey2Fragment)?.survey2DetailViewModel?.survey2?.postValue(sur)

        fragment.activity?.onBackPressed()
    }
}
