/*
 * A suspend callback that looks up its link target among items first, then sections, and navigates
 * to the first match.
 */
package cz.jalmevel.cityguide

import android.widget.Toast
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Opens the item or section matching the guid or URL; shows a toast when nothing matches.
 */
internal class SchemeHandlerCompanionOpenLinkTarget(
    private val guid: Long,
    private val urlToLinkTo: String,
    private val navigator: NavigationController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        DB.itemDao().loadByGuidOrUrl(guid, urlToLinkTo)?.run {
            navigator.navigateToDetail(this)
            // Returning here stops the section lookup and the toast from running once an item has
            // matched.
            return
        }

        DB.sectionDao().loadBriefByGuidOrUrl(guid, urlToLinkTo)?.run {
            navigator.navigate(this)
            return
        }

        // Dev or debug builds append the guid and URL to the message to help diagnosis, while
        // other builds show only a generic failure text.
        val toast = if (DevPrefs.isDevOrDebug())
            appContext.getString(R.string.non_existent_item_or_section) + " ($guid, $urlToLinkTo)" else
            appContext.getString(R.string.failed_to_open_content)

        // The toast is launched on Dispatchers.Main, so it is shown on the main thread whatever
        // dispatcher invoke runs on.
        GlobalScope.launch(Dispatchers.Main) {
            Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show()
        }
    }
}
