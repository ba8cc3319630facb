/*
 * Survey2Answer holds one answer's fields, which Moshi maps from the JSON names. Its parcel form
 * is a single marker int, and createFromParcel returns an instance whose fields are all null.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

class Survey2Answer() : Parcelable {
    @Json(name = "id")
    var id: String? = null

    @Json(name = "text")
    var text: String? = null

    @Json(name = "number")
    var number: Float? = null

    @Json(name = "choices")
    var choices: List<String>? = null

    @Json(name = "other_text")
    var otherText: String? = null

    /**
     * Writes only the marker that createFromParcel reads, keeping later reads on the same parcel
     * aligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Survey2Answer> {
        override fun createFromParcel(parcel: Parcel): Survey2Answer {
            // Consumes the marker written by writeToParcel.
            parcel.readInt()
            return Survey2Answer()
        }

        override fun newArray(size: Int): Array<Survey2Answer?> {
            return arrayOfNulls(size)
        }
    }
}
