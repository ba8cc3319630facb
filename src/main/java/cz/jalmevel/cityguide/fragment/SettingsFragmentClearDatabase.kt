package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clear whole local database for current application and hide loading dialog.
 */
internal class SettingsFragmentClearDatabase(private val fragment: SettingsFragment) :
    suspend (CoroutineScope) -> Unit {

    /**
     * Clears every table on the caller's dispatcher; Room needs that to be off the main thread.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        App.database.clearAllTables()
        // hideLoading touches views, so it is posted to the main dispatcher.
        withContext(Dispatchers.Main) { fragment.w.hideLoading() }
    }
}
