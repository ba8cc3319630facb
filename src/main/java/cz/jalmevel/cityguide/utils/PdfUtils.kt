/*
 * Opens an attribute's PDF by passing its path and URL, with site-relative URLs made absolute, to
 * PreparatorUtils.showPdf without preferring the in-app reader.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.notBlank

class PdfUtils {
    companion object {
        fun showPdf(attr: Attribute) {
            val path = attr.path?.value.notBlank();
            val url = attr.url?.notBlank()?.absolutizeUrlIfConfigured();
            PreparatorUtils.showPdf(path, url, preferInAppReader=false)
        }
    }

}

fun String.absolutizeUrlIfConfigured(): String {
    // Only a leading slash adds the base URL: "/a.pdf" becomes RC.defaultAbsoluteBaseUrl +
    // "/a.pdf".
    return if (this.startsWith("/")) RC.defaultAbsoluteBaseUrl + this else this
}
