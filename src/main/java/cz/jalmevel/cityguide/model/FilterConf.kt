/*
 * Categories and operators are parsed from JSON and can also be passed through a Parcel.
 * writeToParcel and the Parcel constructor must agree on a fixed order: a presence int for
 * categories, then their size and each Category, then the operator string list.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class FilterConf(
        @Json(name = "categories")
        var categories: List<Category>?,
        @Json(name = "operators")
        var operators: List<String>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
            // null marker, then size and the categories one by one, as written in writeToParcel
            if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                val list = ArrayList<Category>(size)
                for (i in 0 until size) {
                    // Each Category is read by its own CREATOR, so this only works while
                    // Category.writeToParcel writes the same layout.
                    list.add(Category.CREATOR.createFromParcel(parcel))
                }
                list
            },
            parcel.createStringArrayList()) {
    }

    /**
     * With two categories this writes 1, then 2, then both Category blocks, then the operators;
     * any change here needs the same change in the constructor, or later fields are read from the
     * wrong place.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (categories == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(categories!!.size)

            for (category in categories!!) {
                category.writeToParcel(parcel, flags)
            }
        }

        // Written last because the constructor reads it last with createStringArrayList, which
        // also restores a null list as null.
        parcel.writeStringList(operators)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterConf> {
        override fun createFromParcel(parcel: Parcel): FilterConf {
            return FilterConf(parcel)
        }

        override fun newArray(size: Int): Array<FilterConf?> {
            return arrayOfNulls(size)
        }
    }
}
