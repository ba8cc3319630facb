package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import kotlinx.coroutines.CoroutineScope

/**
 * Clear whole local database for current application and hide loading dialog.
 */
internal class SettingsFragmentAddCleanDbButtonClosure1x1(private val fragment: SettingsFragment) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        App.database.clearAllTables()
        fragment.w.hideLoading()
    }
}
