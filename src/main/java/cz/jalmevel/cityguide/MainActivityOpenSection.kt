/*
 * Opens a section brief through the navigator on a Default coroutine, or toasts that the content
 * is unavailable when the brief is null.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivityOpenSection (private val sec: SectionBrief?, private val mainActivity: MainActivity) : () -> Unit {
    override fun invoke() {

        if (sec == null){
            appContext.toast(appContext.getString(R.string.unavailable_content_this))
        } else {
            GlobalScope.launch (Dispatchers.Default) {
                mainActivity.navigator.navigate(sec)
            }
        }
    }
}
