package cz.jalmevel.et_kutils.tickets

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Holds the id and name read from the JSON keys "id" and "name", with hand-written Parcelable
 * support. writeToParcel writes id then name, and CREATOR reads two strings in that same order, so
 * both must change together. The companion named CREATOR supplies the static field that Parcelable
 * lookup expects.
 */
@SuppressLint("ParcelCreator")
data class Assignee(
    @Json(name = "id")
    var id: String?,
    @Json(name = "name")
    var name: String?
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Assignee> {
        override fun createFromParcel(parcel: Parcel): Assignee {
            return Assignee(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Assignee?> {
            return arrayOfNulls(size)
        }
    }
}
