/*
 * Maps the JSON author of content and makes it Parcelable by hand, so it can be written to a
 * Parcel and rebuilt from one.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

 data class Creator (
    @Json(name = "birthDate") var birthDate: String?,
    @Json(name = "email") var email: String?,
    @Json(name = "gender") var gender: String?,
    @Json(name = "name") var name: String?,
    @Json(name = "onesignalId") var onesignalId: String?,
    @Json(name = "phone") var phone: String?,
    @Json(name = "uuid") var uuid: String?
): Parcelable {

    /**
     * The fields are written in constructor order, and createFromParcel reads them back in that
     * same order, so any added or reordered field must change both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(birthDate)
        parcel.writeString(email)
        parcel.writeString(gender)
        parcel.writeString(name)
        parcel.writeString(onesignalId)
        parcel.writeString(phone)
        parcel.writeString(uuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Creator> {
        /**
         * Each readString returns the next string in write order, so the seven positional
         * arguments line up with birthDate through uuid.
         */
        override fun createFromParcel(parcel: Parcel): Creator {
            return Creator(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        /**
         * Returns an array of nulls of the given size for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<Creator?> {
            return arrayOfNulls(size)
        }
    }
}
