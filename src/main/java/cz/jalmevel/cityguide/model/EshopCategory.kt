/*
 * Shop category read from JSON with a Moshi-generated adapter and written to Parcels by hand
 * rather than through @Parcelize.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EshopCategory(@Json(name = "id") var id: String?,
                         @Json(name = "name") var name: String?,
                         @Json(name = "icon_url") var iconUrl: String?) : Parcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them (id, name, iconUrl).
     * Changing one order without the other silently swaps fields.
     */
    constructor(source: Parcel) : this(
    source.readString(),
    source.readString(),
    source.readString()
    )

    override fun describeContents() = 0

    /**
     * writeString accepts null, so null fields survive the round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeString(iconUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EshopCategory> = object : Parcelable.Creator<EshopCategory> {
            override fun createFromParcel(source: Parcel): EshopCategory = EshopCategory(source)
            override fun newArray(size: Int): Array<EshopCategory?> = arrayOfNulls(size)
        }
    }
}
