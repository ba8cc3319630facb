/*
 * Shows one image widget that loads the QR code from the url in the arguments, with a share button
 * that sends that url as plain text through the system chooser. newInstance stores the url, and
 * showData reads it back and replaces the adapter data with that single widget.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidgetWithButton
import cz.jalmevel.cityguide.R

// Shows the payment QR code of an e-shop item, loaded from its url, with a share button
class EshopQrCodeFragment : BaseDynamicWidgetFragmentV2() {
    companion object {
        private const val QR_URL = "QR_URL"

        fun newInstance(qrUrl: String): EshopQrCodeFragment =
            EshopQrCodeFragment().apply {
                arguments = bundleOf(QR_URL to qrUrl)
            }
    }

    /**
     * Fixed Czech title for every instance.
     */
    override var sectionTitle: String = "Platba"

    override fun showData() {
        super.showData()

        // Without a QR_URL argument, only the base showData runs and no widget is added.
        val qrUrl = arguments?.getString(QR_URL) ?: return
        val adapterData = MyDynamicWidgetListModel()
        adapterData.add(ImageWidgetWithButton().apply {
            url = qrUrl
            // The image is fixed at 600 by 600 pixels.
            heightPx = 600; widthPx = 600
            buttonRes = R.drawable.ic_share
            onClickListener = View.OnClickListener {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    // Only the url text is shared, not the image itself.
                    putExtra(Intent.EXTRA_TEXT, qrUrl)
                    type = "text/plain"
                }
                // The chooser has no title.
                startActivity(Intent.createChooser(sendIntent, null))
            }
        })
        w.adapter?.updateData(adapterData)
    }
}
