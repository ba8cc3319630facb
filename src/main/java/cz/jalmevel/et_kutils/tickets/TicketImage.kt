/*
 * Holds an image attachment as three nullable strings, bound to JSON keys by Moshi and passed
 * between Android components as a Parcelable.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class TicketImage(
    @Json(name="name") var name:String?,
    @Json(name="content_type") var contentType:String?,
    @Json(name="data") var data:String?
) : Parcelable {
    /**
     * Reads the three strings back in the same order writeToParcel writes them; changing the order
     * on either side would put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(contentType)
        parcel.writeString(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TicketImage> {
        override fun createFromParcel(parcel: Parcel): TicketImage {
            return TicketImage(parcel)
        }

        override fun newArray(size: Int): Array<TicketImage?> {
            return arrayOfNulls(size)
        }
    }
}
