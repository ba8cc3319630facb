/*
 * Holds one shop payment record, filled from JSON by a generated Moshi adapter, and lets it travel
 * between Android components as a Parcelable. writeToParcel and createFromParcel must handle the
 * fields in the same order, with the same presence flags, so adding or reordering a field means
 * changing both.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class EshopPayment(
    @Json(name = "amount") var amount: Double?,
    @Json(name = "created") var createDate: Date?,
    @Json(name = "currency") var currency: String?,
    @Json(name = "id") var id: String?,
    @Json(name = "payer_id") var payerId: String?,
    @Json(name = "payment_id") var paymentId: String?,
    @Json(name = "refund_amount") var refundAmount: Double?,
    @Json(name = "payment_state_text") var paymentState: PaymentState?,
    @Json(name = "payment_state") var paymentStateNum: Int?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are written as a 0/1 presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copied into a local because a mutable property cannot be smart-cast to non-null; the
        // other nullable numbers and the state use the same pattern.
        val amount = amount
        if (amount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(amount)
        }
        // Date goes through writeSerializable, which also carries null, so it needs no presence
        // flag.
        parcel.writeSerializable(createDate)
        parcel.writeString(currency)
        parcel.writeString(id)
        parcel.writeString(payerId)
        parcel.writeString(paymentId)
        val refundAmount = refundAmount
        if (refundAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(refundAmount)
        }
        val paymentState = paymentState
        if (paymentState == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The state is stored by enum name; on read, valueOf throws if the name matches no
            // PaymentState constant.
            parcel.writeString(paymentState.name)
        }
        val paymentStateNum = paymentStateNum
        if (paymentStateNum == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(paymentStateNum)
        }
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<EshopPayment> {
            // Reads mirror the write order exactly; for example, a null amount writes only flag 0,
            // so this read yields null and never calls readDouble.
            override fun createFromParcel(parcel: Parcel) = EshopPayment(
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else PaymentState.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readInt(),
            )

            override fun newArray(size: Int) = arrayOfNulls<EshopPayment>(size)
        }
    }
}
