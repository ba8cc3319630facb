package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.utils.PdfUtils

class DetailFragmentLogicClosure1x25x1x1(
    private val attr: Attribute
) : () -> Unit {

    override fun invoke() {
        PdfUtils.showPdf(attr)
    }
}
