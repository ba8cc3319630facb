/*
 * Holds a card's id, name and number from JSON and parcels them as three strings. The same layout
 * is also embedded inside CardAccessLog parcels.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CardId(@Json(name = "id") var id: String?,
                  @Json(name = "name") var name: String?,
                  @Json(name = "number") var number: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * No presence flags are needed here, because writeString and readString handle null
     * themselves.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(number)
    }

    companion object CREATOR : Parcelable.Creator<CardId> {
        override fun createFromParcel(parcel: Parcel): CardId {
            return CardId(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<CardId?> {
            return arrayOfNulls(size)
        }
    }
}
