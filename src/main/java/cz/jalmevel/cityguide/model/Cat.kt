/*
 * Carries one category entry from Moshi JSON and through Android Parcels; createFromParcel reads
 * id, name, a sortIndex presence flag with its value, then checked, in exactly the order
 * writeToParcel writes them.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Cat(
  @Json(name = "id")
  var id: String?,
  @Json(name = "name")
  var name: String?,
  @Json(name = "sortIndex")
  var sortIndex: Int?,
  var checked: Boolean = true
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<Cat> {
    override fun createFromParcel(parcel: Parcel): Cat {
      return Cat(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
          if (it == 0) null else parcel.readInt()
        },
        parcel.readInt() != 0
      )
    }

    override fun newArray(size: Int): Array<Cat?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(name)
    parcel.writeInt(when {
      sortIndex == null -> 0
      else -> {
        // The flag is written inside the when branch, before the outer writeInt stores the value:
        // sortIndex 5 writes 1 then 5, while null writes only 0.
        parcel.writeInt(1)
        sortIndex ?: 0
      }
    })
    parcel.writeInt(if (checked) 1 else 0)
  }
}
