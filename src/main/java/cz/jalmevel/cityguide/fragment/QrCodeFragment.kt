/*
 * Shows the details of a Czech bank payment with a QR code image and a share button. The payment
 * arrives in one of two ways: as a PaymentInfo and an optional local image path in the arguments,
 * or as an item guid whose stored attribute is observed and parsed from JSON. Both ways end in
 * prepareWidgets, which rebuilds the whole widget list. When there is no local image, buildQrUrl
 * composes a remote generator URL from the paymentInfo field. Arguments are read in onAttach, so
 * showData depends on attach having run.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.utils.PaymentInfo
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidgetWithButton
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.net.URLEncoder

class QrCodeFragment : BaseDynamicWidgetFragmentV2() {
    companion object {
        private const val ITEM_GUID = "ITEM_GUID"
        private const val PAYMENT_INFO = "PAYMENT_INFO"
        private const val QR_CODE_PATH = "QR_CODE_PATH"

        /**
         * Guid route: only ITEM_GUID is stored, so showData has to look the payment up in the
         * database.
         */
        fun newInstance(guid: Long): QrCodeFragment =
            QrCodeFragment().apply {
                arguments = Bundle().apply {
                    putLong(ITEM_GUID, guid)
                }
            }

        fun newInstance(paymentInfo: PaymentInfo?, qrCodePath: String?): QrCodeFragment =
            QrCodeFragment().apply {
                arguments = bundleOf(
                    PAYMENT_INFO to paymentInfo,
                    QR_CODE_PATH to qrCodePath
                )
            }

        private fun prepareWidgets(
            fragment: QrCodeFragment,
            paymentInfo: PaymentInfo,
            qrCodePath: String?
        ) {
            val adapterData = MyDynamicWidgetListModel()
            // Account and amount are both required; if either is missing, only an error text is
            // shown, with no QR code and no details.
            if (paymentInfo.account == null || paymentInfo.amount == null) {
                adapterData.add(TextWidget().apply {
                    text = appContext.getString(R.string.error)
                })
            } else {
                if (qrCodePath != null) {
                    // A local image path takes precedence over the generated URL. If the file
                    // can't be resolved, the widget gets no url and the share button does nothing.
                    val file = PreparatorUtils.getLocalFileFromPath(qrCodePath)

                    adapterData.add(ImageWidgetWithButton().apply {
                        file?.absolutePath?.let { url = it }
                        heightPx = 600; widthPx = 600
                        buttonRes = R.drawable.ic_share
                        onClickListener = View.OnClickListener {
                            file?.let {
                                ShareImage(fragment.requireActivity(), it).execute()
                            }
                        }
                    })
                } else {
                    // buildQrUrl reads the fragment's field, not this parameter, so the field must
                    // be set first; on the guid route it would otherwise still be null.
                    fragment.paymentInfo = paymentInfo
                    val url = buildQrUrl(fragment)

                    adapterData.add(ImageWidgetWithButton().apply {
                        this.url = url
                        heightPx = 600; widthPx = 600
                        buttonRes = R.drawable.ic_share
                        onClickListener = View.OnClickListener {
                            // Shares the generator URL as plain text, not the image itself.
                            val sendIntent: Intent = Intent().apply {
                                action = Intent.ACTION_SEND
                                putExtra(Intent.EXTRA_TEXT, url)
                                type = "text/plain"
                            }

                            val shareIntent = Intent.createChooser(sendIntent, null)
                            fragment.startActivity(shareIntent)
                        }
                    })
                }

                adapterData.add(TextWidget().apply {
                    text = appContext.getString(R.string.account_number_title, paymentInfo.account)
                })
                if (paymentInfo.variableSymbol != null && paymentInfo.variableSymbol?.isBlank() == false) {
                    adapterData.add(TextWidget().apply {
                        text = appContext.getString(R.string.vs_title, paymentInfo.variableSymbol)
                    })
                }
                adapterData.add(TextWidget().apply {
                    text =
                        appContext.getString(R.string.amount_title, paymentInfo.amount.toString())
                })
                if (paymentInfo.message != null && paymentInfo.message?.isBlank() == false) {
                    adapterData.add(TextWidget().apply {
                        text = appContext.getString(R.string.message_title, paymentInfo.message)
                    })
                }
            }

            // Replaces the list in one update; if there is no adapter yet, the built widgets are
            // dropped.
            fragment.w.adapter?.updateData(adapterData)
        }

        private fun buildQrUrl(fragment: QrCodeFragment): String {
            val paymentInfo = fragment.paymentInfo!!
            // The account has the form number/bank code, so "123456/0800" gives
            // accountNumber=123456&bankCode=0800, and an account without a slash sends only
            // accountNumber. Index 0 always exists because this method is only reached with a
            // non-null account, and split returns at least one element.
            val accountNumberAndBankCode = paymentInfo.account?.split("/") ?: listOf()
            val url: StringBuilder =
                StringBuilder("https://api.paylibo.com/paylibo/generator/czech/image?")
            url.apply {
                append("&accountNumber=${accountNumberAndBankCode[0]}")
                if (accountNumberAndBankCode.size > 1) {
                    append("&bankCode=${accountNumberAndBankCode[1]}")
                }
                // The amount is appended through its toString without encoding, while message and
                // vs are URL-encoded as UTF-8, so a space becomes +.
                append("&amount=${paymentInfo.amount}")
                if (paymentInfo.message != null && paymentInfo.message?.isBlank() == false) {
                    append("&message=${URLEncoder.encode(paymentInfo.message, "UTF-8")}")
                }
                if (paymentInfo.variableSymbol != null && paymentInfo.variableSymbol?.isBlank() == false) {
                    append("&vs=${URLEncoder.encode(paymentInfo.variableSymbol, "UTF-8")}")
                }
                append("&currency=CZK&size=200")
            }
            return url.toString()
        }
    }

    override var sectionTitle: String = "Platba"

    private var guid: Long? = null
    private var paymentInfo: PaymentInfo? = null
    private var qrCodePath: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // getLong returns 0 when the key is absent, so guid is non-null whenever arguments exist;
        // showData only uses it when no PaymentInfo was supplied.
        guid = arguments?.getLong(ITEM_GUID)
        // as? turns a missing or differently typed value into null instead of throwing.
        paymentInfo = arguments?.getSerializable(PAYMENT_INFO) as? PaymentInfo
        qrCodePath = arguments?.getString(QR_CODE_PATH)
    }

    override fun showData() {
        super.showData()

        if (paymentInfo != null) {
            prepareWidgets(this, paymentInfo!!, qrCodePath)
        } else {
            // The fragment is the lifecycle owner here, so each change to the attribute rebuilds
            // the widgets. An emission whose JSON yields no PaymentInfo is ignored and the
            // previous content stays; the attribute's path supplies the local QR image.
            guid?.let { it ->
                App.database.attributeDao().getAttributeByGuid(it).observe(this) { attribute ->
                    val paymentInfo = TypeConvertors().paymentFromJson(attribute?.value) ?: return@observe
                    prepareWidgets(this, paymentInfo, attribute?.path?.value)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
