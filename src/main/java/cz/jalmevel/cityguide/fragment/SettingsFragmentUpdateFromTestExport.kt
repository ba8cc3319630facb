/*
 * Imports a test diff from the given URL through a new CityguidePreparatorRepository. It shows a
 * toast when starting and another on success, or a dialog when the import reports an error. The
 * callback also hides the fragment's loading indicator.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import kotlinx.coroutines.CoroutineScope

internal class SettingsFragmentUpdateFromTestExport(
    private val testDiffUrl: String,
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        appContext.toast(appContext.getString(R.string.updating_from_STRING_ARG, testDiffUrl))

        val repo = CityguidePreparatorRepository()

        // requireActivity throws if the fragment is not attached when the import starts.
        repo.importCustomUrl(testDiffUrl, fragment.requireActivity(), { type, msg ->
            fragment.w.hideLoading()
            // A non-null type or a non-blank message counts as an error. For example, type null
            // with message "  " is treated as success.
            if (type != null || msg.isNullOrBlank().not()) {
                fragment.activity?.showOkDialog(appContext.getString(R.string.xml_error_INT_ARG, type), msg.toString())
            } else {
                appContext.toast(appContext.getString(R.string.updating_done))
            }
        }, {})
    }
}
