/*
 * Wipes all local database tables, then imports data from the given URL in a main-thread coroutine
 * and reports the result on the settings screen.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SettingsFragmentClearAndImportXml(
    private val url: String,
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        App.database.clearAllTables()
        // The import runs in a new coroutine on the main thread, so invoke returns right after the
        // tables are cleared without waiting for the import.
        GlobalScope.launch(Dispatchers.Main) {
            appContext.toast("${appContext.getString(R.string.importing)} $url")
            CityguidePreparatorRepository().importCustomUrl(url, fragment.requireActivity(), { code, error ->
                fragment.w.hideLoading()
                // Success needs a null code and a null or blank error; any non-null code, such as
                // 3, goes to the dialog.
                if (code == null && (error == null || error.isBlank())) {
                    appContext.toast(appContext.getString(R.string.importing_success))
                    (fragment.activity as? MainActivity)?.requestLocationPermissionForGeofencing()
                } else {
                    fragment.activity?.showOkDialog(appContext.getString(R.string.xml_error_INT_ARG, code), error.toString())
                }
            }, {})
        }
    }
}
