/*
 * Wipes every database table, then starts the test-export import on the main dispatcher. The
 * import is launched only after clearing returns.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SettingsFragmentClearAndImportFromTestExport(
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        App.database.clearAllTables()
        // GlobalScope keeps the import running even if the caller's scope is cancelled.
        GlobalScope.launch(Dispatchers.Main, block = SettingsFragmentImportFromTestExport(fragment))
    }
}
