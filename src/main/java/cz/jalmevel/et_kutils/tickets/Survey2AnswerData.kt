/*
 * Survey2AnswerData carries one answer keyed by question_id for JSON exchange, plus two transient
 * fields for local state. Like Survey2Answer, its parcel form is one marker int, and reading it
 * back yields an empty instance.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

class Survey2AnswerData() : Parcelable {
    @Json(name = "question_id")
    var id: String? = null

    @Json(name = "text")
    var text: String? = null

    @Json(name = "number")
    var number: Float? = null

    @Json(name = "choices")
    var choices: MutableList<String>? = null

    /**
     * Transient, so Moshi leaves it out; the JSON "other_text" value goes through otherTextAns
     * instead.
     */
    @Transient // ignore when serialization
    var otherText: String? = null

    @Json(name = "other_text")
    var otherTextAns: String? = null

    /**
     * Also transient, so this flag never appears in the JSON.
     */
    @Transient
    var otherTextChecked = false

    /**
     * Writes only the marker int that createFromParcel consumes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Survey2AnswerData> {
        override fun createFromParcel(parcel: Parcel): Survey2AnswerData {
            parcel.readInt()
            return Survey2AnswerData()
        }

        override fun newArray(size: Int): Array<Survey2AnswerData?> {
            return arrayOfNulls(size)
        }
    }
}
