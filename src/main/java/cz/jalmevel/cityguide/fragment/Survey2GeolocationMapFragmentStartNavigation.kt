/*
 * Dialog button listener that starts navigation from the current position to the survey's
 * coordinates, titled with the fragment's section title.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.content.DialogInterface

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.tickets.Survey2

internal class Survey2GeolocationMapFragmentStartNavigation(val fab: FloatingActionButton, val fragment: Survey2GeolocationMapFragment, val survey: Survey2) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        val via = fab
        // The survey must have latitude and longitude set, because a null in either throws at the
        // unwrap.
        via.navigateFromHeretoB(fragment.requireActivity() as Context, survey.latitude!!, survey.longitude!!, fragment.sectionTitle)
    }
}
