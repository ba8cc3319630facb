package cz.jalmevel.cityguide.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView for web forms shown inside dialogs: it always reports itself as a text editor, so the soft keyboard
 * opens for its inputs even in a dialog window
 */
class LiveWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    override fun onCheckIsTextEditor(): Boolean = true
}
