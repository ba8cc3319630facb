/*
 * Callback for the end of a data update: on the main thread it hides the loading indicator and, on
 * success, shows a toast and asks MainActivity for geofencing location permission.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SettingsFragmentOnUpdateFinished(private val fragment: SettingsFragment) :
    Function2<Int?, String?, Unit> {

    override fun invoke(errorCode: Int?, errorMsg: String?) {
        GlobalScope.launch(Dispatchers.Main) {
            fragment.w.hideLoading()
            // Failures show nothing; the loader is still hidden.
            if (errorCode == null && (errorMsg == null || errorMsg.isBlank())) {
                appContext.toast(appContext.getString(R.string.actual_data))
                (fragment.activity as? MainActivity)?.requestLocationPermissionForGeofencing()
            }
        }
    }
}
