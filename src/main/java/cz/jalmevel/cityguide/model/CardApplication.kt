/*
 * Describes one application offered for a card, with fields mapped from JSON keys by Moshi, and
 * makes it Parcelable. Strings are written directly, because writeString accepts null. The two
 * nullable Booleans, enabled and offline, are each stored as a presence int followed by a value
 * int. createFromParcel rebuilds the object by reading back in the same order that writeToParcel
 * used, so the two must change together.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CardApplication(@Json(name = "created") var created: String?,
                           @Json(name = "description") var description: String?,
                           @Json(name = "enabled") var enabled: Boolean?,
                           @Json(name = "icon_url") var iconUrl: String?,
                           @Json(name = "id") var id: String?,
                           @Json(name = "last_modified") var lastModified: String?,
                           @Json(name = "offline") var offline: Boolean?,
                           @Json(name = "title") var title: String?,
                           @Json(name = "url") var url: String?,
                           @Json(name = "warning") var warning: String?) : Parcelable {

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(created)
        out.writeString(description)
        // For example, enabled = false writes 1 then 0, and null writes only 0, so the reader
        // knows whether to consume a second int.
        if (enabled == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if(enabled == true) 1 else 0)
        }
        out.writeString(iconUrl)
        out.writeString(id)
        out.writeString(lastModified)
        // offline uses the same two-int encoding as enabled, placed after lastModified.
        if (offline == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if(offline == true) 1 else 0)
        }
        out.writeString(title)
        out.writeString(url)
        out.writeString(warning)
    }

    companion object CREATOR : Parcelable.Creator<CardApplication> {
        override fun createFromParcel(parcel: Parcel): CardApplication {
            // Each positional argument matches one write above; a skipped or extra read would
            // misalign every field after it.
            return CardApplication(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<CardApplication?> {
            return arrayOfNulls(size)
        }
    }
}
