/*
 * Pairs a main Cat with an optional list of sub-entries for Moshi and Android Parcels; each
 * nullable field is written as a 0 or 1 presence flag, followed by its data, and createFromParcel
 * consumes the parcel in that same order.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Category(
  @Json(name = "main")
  var main: Cat?,
  @Json(name = "subCategories")
  var subCategories: List<Cat>?
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<Category> {
    override fun createFromParcel(parcel: Parcel): Category {
      return Category(
        parcel.readInt().let {
          // The nested Cat is read at the current parcel position, so it must come right after its
          // own flag.
          if (it == 0) null else Cat.createFromParcel(parcel)
        },
        parcel.readInt().let { flag ->
          flag.takeIf { it != 0 }?.let {
            // presence flag is followed by the element count
            val size = parcel.readInt()
            // A present but empty list writes 1 and then 0, and it reads back as an empty list,
            // not null.
            ArrayList<Cat>(size).also { list ->
              repeat(size) {
                val cat = Cat.createFromParcel(parcel)
                list.add(cat)
              }
            }
          }
        }
      )
    }

    override fun newArray(size: Int): Array<Category?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    main.let {
      if (it == null) {
        parcel.writeInt(0)
      } else {
        parcel.writeInt(1)
        it.writeToParcel(parcel, flags)
      }
    }
    subCategories.let {
      if (it == null) {
        parcel.writeInt(0)
      } else {
        parcel.writeInt(1)
        // The count goes before the elements so the reader knows how many Cat records to read.
        it.size.apply { parcel.writeInt(this) }
        it.forEach { cat ->
          cat.writeToParcel(parcel, flags)
        }
      }
    }
  }
}
