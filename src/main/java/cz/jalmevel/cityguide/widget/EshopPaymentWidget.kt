/*
 * Renders one e-shop payment as a card row. Each call to bind reads the mutable payment, colour,
 * long-click and payment-id fields and writes them into the layout's views, so these fields must
 * be set before the widget is bound. A canceled payment has its amount struck through. A refunded
 * payment keeps the paid state label and adds a separate refund label and refund amount. getHash
 * builds the row's identity from the payment's creation time.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Paint
import android.os.Build
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.EshopPayment
import cz.jalmevel.cityguide.model.PaymentState
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import kotlinx.android.synthetic.main.widget_eshop_payment.view.*

class EshopPaymentWidget(idStr: String? = null): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idStr?: "") {
    override val viewLayoutId: Int = R.layout.widget_eshop_payment

    // Every read of this field is null-safe, so a null payment still binds; the id line then reads
    // "VS: null" and the date is left empty.
    var payment: EshopPayment? = null

    var tintColor = appContext.getETColor(R.color.black)
    var backgroundColor = appContext.getETColor(R.color.white)

    var longClickListener: View.OnLongClickListener ? = null
    var showPaymentId: Boolean = false

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView
        // The ripple foreground is added only when a long-click listener exists, and only on API
        // 23 and above, where View.foreground is available.
        if (longClickListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val outValue = TypedValue()
                view.cardView.context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    outValue,
                    true
                )
                view.cardView.foreground =
                    ContextCompat.getDrawable(holder.itemView.context, outValue.resourceId)
            }
        }

        view.cardView?.setOnLongClickListener(longClickListener)
        view.cardView.setCardBackgroundColor(backgroundColor)
        view.amountTextView.setTextColor(tintColor)
        view.amountTextView.text = FormatterUtils.amountToString(payment?.amount).toString()

        // paintFlags is replaced as a whole rather than OR-ed, and the else branch resets it to 0
        // so a recycled view does not keep the strike-through from an earlier canceled payment.
        if (payment?.paymentState == PaymentState.CANCELED) {
            view.amountTextView.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            view.amountTextView.paintFlags = 0
        }

        view.paymentIdTextView.visible(showPaymentId)
        view.paymentIdTextView.text = "VS: ${payment?.paymentId}"

        view.refundTextView.setTextColor(tintColor)
        if (payment?.refundAmount != null) {
            view.refundTextView.text = FormatterUtils.amountToString(payment?.refundAmount).toString()
        }

        view.refundStateTextView.visible(payment?.paymentState == PaymentState.REFUNDED)
        view.refundStateTextView.setTextColor(PaymentState.REFUNDED.color)
        view.refundStateTextView.text = PaymentState.REFUNDED.text.uppercase()

        // The refund label and the refund amount are shown together, and only in the REFUNDED
        // state.
        view.refundTextView.visible(payment?.paymentState == PaymentState.REFUNDED)

        // A refunded payment shows the paid state here; the refund has its own label
        view.stateTextView.text = if (payment?.paymentState != PaymentState.REFUNDED) payment?.paymentState?.text?.uppercase() else PaymentState.PAID.text.uppercase()
        // The colour is null when the payment or its state is null, and the text colour is then
        // left as it was.
        val color = if (payment?.paymentState != PaymentState.REFUNDED) payment?.paymentState?.color else PaymentState.PAID.color
        if (color != null)
            view.stateTextView.setTextColor(color)

        view.dateTexView.visible(true)
        view.dateTexView.text = payment?.createDate?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)
        // The size is given in pixels, so the text follows the value of 12f.dp and not the user's
        // font scale.
        view.dateTexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f.dp)
    }


    // Returns null when the payment or its creation date is null, and two payments with the same
    // timestamp give the same hash.
    override fun getHash(): String? {
        return payment?.createDate?.time?.toString()
    }
}
