/*
 * Shows a dialog with a QR code built from a scheme string, where the {totp} and {card_number}
 * placeholders are filled from the arguments, and redraws it as time passes. showDialog packs its
 * inputs into the fragment arguments. onViewCreated fills the text views and starts a loop bound
 * to the fragment lifecycle, and each pass calls refreshQRCode. refreshQRCode either sets the
 * bitmap or, when a request key was given and no code can be produced, records an error and
 * dismisses. onDismiss runs onClose and reports that error flag, and onDestroyView stops the loop.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.WasteAccess
import dev.turingcomplete.kotlinonetimepassword.GoogleAuthenticator
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class QrCodeDialogFragment : DialogFragment() {

    /**
     * Holds the refresh loop so that onDestroyView can cancel it.
     */
    private var timerJob: Job? = null

    /**
     * Tick counter that runs 30, 29 … 0 and then resets to 30, so the value 30 forces a refresh on
     * the first tick and again every 31 ticks.
     */
    private var countdouwn = 30

    /**
     * Index of the 30-second time window last drawn. It starts at -1, which no real window
     * matches, so the first pass always draws.
     */
    private var qrWindow = -1L

    companion object {
        const val TOTP_SECRET = "TOTP_SECRET"
        const val QR_CODE_SCHEME = "QR_CODE_SCHEME"
        const val CARD_NUMBER = "CARD_NUMBER"
        const val CODE = "CODE"
        const val VOUCHER_ID = "VOUCHER_ID"
        const val REQUEST_KEY = "REQUEST_KEY"
        const val BOTTOM_MESSAGE = "BOTTOM_MESSAGE"
        const val OWNER = "OWNER"

        /** result bundle key (sent under [REQUEST_KEY] when the dialog closes): the QR code could not be shown */
        const val RESULT_QR_ERROR = "qr_error"

        /**
         * Does nothing if a dialog with the same tag is already attached, which keeps repeated
         * calls from stacking dialogs. The TOTP secret and card number are stored only when
         * non-null, while the other strings are stored even when null.
         */
        fun showDialog(
            childFragmentManager: FragmentManager,
            totpSecret: String?,
            cardNumber: String?,
            qrCodeScheme: String,
            code: String? = null,
            voucherId: String? = null,
            requestKey: String? = null,
            bottomMessage: String? = null,
            owner: String? = null,
            onClose: (() -> Unit)? = null
        ) {
            val ft = childFragmentManager.beginTransaction()
            if(childFragmentManager.findFragmentByTag("dialog_card_qr_code") != null)
                return
            val dialog = QrCodeDialogFragment()
            val bundle = Bundle()
            if(totpSecret != null)
                bundle.putString(TOTP_SECRET, totpSecret)
            if(cardNumber != null)
                bundle.putString(CARD_NUMBER, cardNumber)
            bundle.putString(QR_CODE_SCHEME, qrCodeScheme)
            bundle.putString(CODE, code)
            bundle.putString(VOUCHER_ID, voucherId)
            bundle.putString(REQUEST_KEY, requestKey)
            bundle.putString(BOTTOM_MESSAGE, bottomMessage)
            bundle.putString(OWNER, owner)
            dialog.arguments = bundle
            // onClose lives only on this instance and is not part of the arguments, so a dialog
            // recreated by the system has none.
            dialog.onClose = onClose
            dialog.show(ft, "dialog_card_qr_code")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The window background is made transparent so only the inflated layout is drawn over a
        // 60% dim.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setDimAmount(0.6f)
        return inflater.inflate(R.layout.dialog_qr_code, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val closeButton = requireView().findViewById<ImageButton>(R.id.closeButton)
        closeButton.setOnClickListener {
            this.dialog?.dismiss()
        }
        showText(R.id.codeTextView, arguments?.getString(CODE))
        showText(R.id.bottomMessageTextView, arguments?.getString(BOTTOM_MESSAGE))
        startQrUpdating()
    }

    /**
     * Hides the view when the text is null or blank, so an absent code or message takes no space.
     */
    private fun showText(id: Int, text: String?) {
        requireView().findViewById<TextView>(id)?.apply {
            this.text = text
            visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    private var qrError = false

    /** called when the dialog closes (e.g. to reload the voucher whose code was shown) */
    var onClose: (() -> Unit)? = null

    // The QR code belongs to the owner it was requested for: after an account change it is closed with an error
    private fun ownerChanged(): Boolean {
        // Without an owner argument the code is never treated as belonging to someone else.
        val owner = arguments?.getString(OWNER) ?: return false
        return WasteAccess.currentOwner() != owner
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClose?.invoke()
        // A result is sent only when a request key was given and state is not yet saved. It
        // carries qrError, which is true only if refreshQRCode closed the dialog.
        arguments?.getString(REQUEST_KEY)?.let { key ->
            if (!isStateSaved) parentFragmentManager.setFragmentResult(key, bundleOf(RESULT_QR_ERROR to qrError))
        }
    }

    // Ticks once per second and regenerates the QR code every 31 ticks and whenever the 30-second code window changes
    private fun startQrUpdating() {
        timerJob = lifecycleScope.launch {
            while(isActive) {
                // For example, 65,000 ms gives window 2 and 90,000 ms gives window 3, so a new
                // TOTP period redraws the code even mid-countdown.
                val window = System.currentTimeMillis() / 30000
                if(countdouwn == 30 || window != qrWindow) {
                    qrWindow = window
                    refreshQRCode()
                }
                delay(1000)
                countdouwn -= 1
                if(countdouwn < 0)
                    countdouwn = 30
            }
        }
    }

    fun refreshQRCode() {
        var qrCodeData = arguments?.getString(QR_CODE_SCHEME)
        // A TOTP code is computed only when a secret was passed in.
        val totpCode = if(arguments?.getString(TOTP_SECRET) != null) generateTotpCode() else null
        val cardNumber = arguments?.getString(CARD_NUMBER)

        if (totpCode != null) {
            // For example, the scheme "P{totp}" with code 123456 becomes "P123456". Placeholders
            // with no matching argument stay as literal text.
            qrCodeData = qrCodeData?.replace("{totp}", totpCode)
        }
        if (cardNumber != null) {
            qrCodeData = qrCodeData?.replace("{card_number}", cardNumber)
        }
        val ctx = requireContext()
        // A changed owner yields no bitmap at all. A missing scheme is encoded as an empty string.
        val qrCode = if (ownerChanged()) null else stringToQrCode(qrCodeData ?: "", 1024, 1024, ctx)
        // Without a request key, a null bitmap only clears the image and the dialog stays open.
        if (qrCode == null && arguments?.getString(REQUEST_KEY) != null) {
            qrError = true
            // The state-loss variant is used because this runs from the timer coroutine, which may
            // fire after state is saved.
            dismissAllowingStateLoss()
            return
        }
        val imageView = requireView().findViewById<ImageView>(R.id.qrImageView)
        imageView.setImageBitmap(qrCode)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // lifecycleScope follows the fragment, not its view. Without this cancel, the loop would
        // keep calling requireView after the view is gone.
        timerJob?.cancel()
    }

    /**
     * Encodes the string into a QR bit matrix of the requested size and paints each set module
     * black and each clear module white. It returns null when the encoder rejects the input with
     * IllegalArgumentException.
     */
    fun stringToQrCode(str: String, qrWidth: Int, qrHeight: Int, ctx: Context): Bitmap? {
        val bitMatrix: BitMatrix
        try {
            bitMatrix = MultiFormatWriter().encode(
                str,
                BarcodeFormat.QR_CODE,
                qrWidth,
                qrHeight, null
            )

        } catch (e: IllegalArgumentException) {

            return null
        }

        val bitMatrixWidth = bitMatrix.width

        val bitMatrixHeight = bitMatrix.height

        val pixels = IntArray(bitMatrixWidth * bitMatrixHeight)

        for (y in 0 until bitMatrixHeight) {
            // Pixels are stored row by row, so with width 1024, row 2 starts at index 2048.
            val offset = y * bitMatrixWidth

            for (x in 0 until bitMatrixWidth) {

                pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888)

        // The stride equals the matrix width because the array holds rows with no padding.
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight)
        return bitmap
    }

    fun generateTotpCode(): String {
        val totpSecret = arguments?.getString(TOTP_SECRET)
        // The secret string's bytes are used directly as the key, and the code is generated for
        // the current time. An empty string is returned when no secret is present.
        val totpCode = totpSecret?.let { GoogleAuthenticator(it.toByteArray()).generate() }
        return totpCode ?: ""
    }

}
