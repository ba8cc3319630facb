/*
 * Holds a watcher's id and name, mapped from JSON by Moshi and passed between Android components
 * as a Parcelable.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Watcher(
    @Json(name = "id") var id:       String?,
    @Json(name = "name") var name:       String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Watcher> {
        override fun createFromParcel(parcel: Parcel): Watcher {
            // Reads the fields in the order writeToParcel wrote them, id then name. If either side
            // changes its order, the two values get swapped.
            return Watcher(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Watcher?> {
            return arrayOfNulls(size)
        }
    }
}
