/*
 * Opens an item detail by guid, or by the guid stored for a url, on a background coroutine.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivityOpenDetail (private val guid: Long?, private val url: String?, private val mainActivity: MainActivity) : () -> Unit {
    override fun invoke() {
        if (guid == null && url == null) return

        GlobalScope.launch(Dispatchers.Default) {

            // A guid wins over the url; loadItemGuid returning 0 means no item, which shows a
            // toast whose failure is swallowed.
            val navigateTo: Long = if (guid != null) guid else App.database.itemDao().loadItemGuid(url!!)

            if (navigateTo != 0L) {
                //navigate
                mainActivity.navigator.navigateToDetail(itemGuid = navigateTo)
            } else {
                try {
                    appContext.toast(appContext.getString(R.string.unavailable_content_this))
                } catch (ex: Exception) {
                    //no such item found
                }
            }
        }
    }
}
