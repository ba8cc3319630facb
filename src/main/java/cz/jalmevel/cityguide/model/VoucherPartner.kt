/*
 * Carries a partner's id, name and text blocks, which are parsed from JSON and can be passed
 * between Android components through a Parcel.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class VoucherPartner(
    @Json(name = "id") var id: String?,
    @Json(name = "name") var name: String?,
    @Json(name = "text_blocks") var textBlocks: String?,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<VoucherPartner> {
        /**
         * Reads the three strings in the same order that writeToParcel writes them, so changing
         * either order swaps the fields.
         */
        override fun createFromParcel(parcel: Parcel): VoucherPartner = VoucherPartner(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
        )

        override fun newArray(size: Int): Array<VoucherPartner?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(textBlocks)
    }
}
