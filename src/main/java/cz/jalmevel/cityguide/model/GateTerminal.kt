/*
 * Pairs a nullable id and name mapped from JSON, made Parcelable by writing the two strings in a
 * fixed order.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GateTerminal(
        @Json(name = "id")
        var id: String?,
        @Json(name = "name")
        var name: String?
) : Parcelable {
    /**
     * Reads id, then name, in the order writeToParcel writes them; if the two orders differed, id
     * and name would come back swapped.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GateTerminal> {
        override fun createFromParcel(parcel: Parcel): GateTerminal {
            return GateTerminal(parcel)
        }

        override fun newArray(size: Int): Array<GateTerminal?> {
            return arrayOfNulls(size)
        }
    }
}
