package cz.jalmevel.et_kutils.tickets

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Carries a nullable id and name mapped from the JSON keys "id" and "name", and is parcelled
 * manually. createFromParcel reads strings in the exact order writeToParcel wrote them, so adding
 * a field means editing both. The companion is named CREATOR so that Android can find it.
 */
@SuppressLint("ParcelCreator")
data class Creator (
    @Json(name="id"   ) var id   : String?,
    @Json(name="name" ) var name : String?,
) : Parcelable {
     override fun describeContents() = 0
     override fun writeToParcel(dest: Parcel, flags: Int): Unit = with(dest) {
         writeString(id)
         writeString(name)
     }

     companion object CREATOR : Parcelable.Creator<Creator> {
         override fun createFromParcel(parcel: Parcel): Creator = with(parcel) {
             Creator(readString(), readString())
         }

         override fun newArray(size: Int): Array<Creator?> {
             return arrayOfNulls(size)
         }
     }
 }
