// Stand-in for org.sufficientlysecure:html-textview's HtmlAssetsImageGetter (library not served here): loads <img src> pictures from the app's assets.
package org.sufficientlysecure.htmltextview

import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView

class HtmlAssetsImageGetter(private val textView: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable? {
        if (source == null) return null
        return try {
            textView.context.assets.open(source).use { stream ->
                Drawable.createFromStream(stream, source)?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
            }
        } catch (e: Exception) {
            null
        }
    }
}
