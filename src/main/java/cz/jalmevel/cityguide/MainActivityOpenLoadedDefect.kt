/*
 * Turns a loaded defect-list response into the defect with the requested guid and opens it, or
 * shows a load-failed toast when toDefect yields null.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.utils.toDefect
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.network.api.ApiResponse

class MainActivityOpenLoadedDefect(private val response: ApiResponse<CityguidePreparatorResponse>,
                         private val guid: Long,
                         private val mainActivity: MainActivity) : () -> Unit {

    override fun invoke() {
        // Invoked through transformFromSplash, so this runs only once the splash is gone.
        val defect = response.toDefect(guid)

        if (defect != null) {
            mainActivity.navigator.navigateToDefect2(defect)
        } else {
            mainActivity.toast(mainActivity.getString(R.string.load_defect_failed))
        }
    }

}
