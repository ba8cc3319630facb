/*
 * Holds one payment record, decoded by Moshi from the JSON keys named in the annotations, and lets
 * it be passed between Android components as a Parcelable. writeToParcel flattens the eighteen
 * fields in constructor order. Creator.createFromParcel reads them back in that same order. A
 * Parcel stores no field names, so both lists must stay aligned. The two Date fields go through
 * Java serialization, and every other field is written as a plain string.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.util.Date

data class MPLAPaymentRes(@Json(name = "amount") var amount: String?,
                          @Json(name = "confirmed") var confirmed: String?,
                          @Json(name = "created") var created: String?,
                          @Json(name = "currency") var currency: String?,
                          @Json(name = "due") var due: String?,
                          @Json(name = "id") var id: String?,
                          @Json(name = "language") var language: String?,
                          @Json(name = "method") var method: String?,
                          @Json(name = "paid") var paid: String?,
                          @Json(name = "paid_from") var paidFrom: Date?,
                          @Json(name = "paid_till") var paidTill: Date?,
                          @Json(name = "place") var place: String?,
                          @Json(name = "plate") var plate: String?,
                          @Json(name = "reason") var reason: String?,
                          @Json(name = "shortname") var shortname: String?,
                          @Json(name = "status") var status: String?,
                          @Json(name = "substate") var substate: String?,
                          @Json(name = "text") var text: String?
) : Parcelable {

    /**
     * Returns 0 because every field is a String or Date, so nothing written is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(amount)
        out.writeString(confirmed)
        out.writeString(created)
        out.writeString(currency)
        out.writeString(due)
        out.writeString(id)
        out.writeString(language)
        out.writeString(method)
        out.writeString(paid)
        // writeSerializable accepts null, so missing dates survive the round trip. These two calls
        // are the tenth and eleventh values and must line up with the two readSerializable calls
        // in createFromParcel.
        out.writeSerializable(paidFrom)
        out.writeSerializable(paidTill)
        out.writeString(place)
        out.writeString(plate)
        out.writeString(reason)
        out.writeString(shortname)
        out.writeString(status)
        out.writeString(substate)
        out.writeString(text)
    }

    /**
     * Reads the values back strictly by position. If writeToParcel were reordered, for example
     * writing place before paid, the place string would silently land in paid, and a string read
     * where a Date is expected would fail the cast.
     */
    class Creator : Parcelable.Creator<MPLAPaymentRes> {
        override fun createFromParcel(parcel: Parcel): MPLAPaymentRes {
            return MPLAPaymentRes(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readSerializable() as Date?,
                    parcel.readSerializable() as Date?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        /**
         * Allocates an all-null array of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<MPLAPaymentRes?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a real static field, which Android requires to find the
         * creator when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MPLAPaymentRes> = Creator()
    }

}
