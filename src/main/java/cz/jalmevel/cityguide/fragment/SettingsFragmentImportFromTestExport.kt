/*
 * Imports data from a test variant of the preparator URL and, once the import reports back, hides
 * the loading indicator and shows a success toast or an error dialog.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import kotlinx.coroutines.CoroutineScope

internal class SettingsFragmentImportFromTestExport(private val fragment: SettingsFragment) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Replaces every "output" in the configured URL with "test/output"; if the URL has no such
        // text, the import uses it unchanged.
        val url = c.preparatorUrl.replace("output", "test/output")
        appContext.toast("${appContext.getString(R.string.importing)} $url")
        CityguidePreparatorRepository().importCustomUrl(url, fragment.requireActivity(), { code, error ->
            fragment.w.hideLoading()
            // Only a null code with a null or blank error counts as success.
            if (code == null && (error == null || error.isBlank())) {
                appContext.toast(appContext.getString(R.string.importing_success))
                (fragment.activity as? MainActivity)?.requestLocationPermissionForGeofencing()
            } else {
                // Handle error
                fragment.activity?.showOkDialog(appContext.getString(R.string.xml_error_INT_ARG, code), error.toString())
            }
        }, {})
    }
}
