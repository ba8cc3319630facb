/*
 * Click action that hands the attribute to PdfUtils.showPdf to display its PDF attachment.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.utils.PdfUtils

class DetailFragmentShowPdfAttachment(
    private val attr: Attribute
) : () -> Unit {

    override fun invoke() {
        PdfUtils.showPdf(attr)
    }
}
