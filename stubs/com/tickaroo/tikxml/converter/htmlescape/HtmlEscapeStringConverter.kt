// Stand-in for com.tickaroo.tikxml:converter-htmlescape (not served here): unescapes HTML entities on read, escapes on write.
package com.tickaroo.tikxml.converter.htmlescape

import android.text.Html
import com.tickaroo.tikxml.TypeConverter

class HtmlEscapeStringConverter : TypeConverter<String> {

    override fun read(value: String?): String? {
        if (value == null || !value.contains('&')) return value
        return Html.fromHtml(value.replace("<", "&lt;").replace("\n", "&#10;"), Html.FROM_HTML_MODE_LEGACY).toString()
    }

    override fun write(value: String?): String? = value?.let { Html.escapeHtml(it) }
}
