/*
 * Import success callback that ignores the response and only marks the activity's database as
 * imported.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse

internal class MainActivityOnImportSucceeded(private val activity: MainActivity) : (CityguidePreparatorResponse) -> Unit {
    override fun invoke(it: CityguidePreparatorResponse) {
        activity.dbImpoted = true
    }

}
