/*
 * Holds a page of items together with basic and filter configuration and the next page number, all
 * of them nullable. writeToParcel writes each field in declaration order as an int flag, 0 for
 * null and 1 for present, followed by the value. createFromParcel reads the fields back in that
 * exact order, so any change on one side must be made on the other as well.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class MPItemsResponse(
    @Json(name = "basicConf")
    var basicConf:BasicConf?,
    @Json(name = "filterConf")
    var filterConf : FilterConf?,
    @Json(name = "items")
    var items: List<MPItem>?,
    @Json(name = "nextPage")
    var nextPage:Int?,
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (basicConf == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            basicConf?.writeToParcel(out, flags)
        }
        if (filterConf == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            filterConf?.writeToParcel(out, flags)
        }
        if (items == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The size comes before the elements so the reader knows how many MPItems to rebuild;
            // two items give the ints 1, 2, 1, 1, because each item writes one marker.
            out.writeInt(items!!.size)
            items?.forEach { it.writeToParcel(out, flags) }
        }
        if (nextPage == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(nextPage!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MPItemsResponse> {
            // Kotlin evaluates these arguments left to right, which matches the write order of
            // basicConf, filterConf, items and nextPage.
            override fun createFromParcel(source: Parcel): MPItemsResponse = MPItemsResponse(
                if (source.readInt() == 0) null else BasicConf.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else FilterConf.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else {
                    val size = source.readInt()
                    ArrayList<MPItem>(size).apply {
                        for (i in 0 until size) {
                            add(MPItem.CREATOR.createFromParcel(source))
                        }
                    }
                },
                if (source.readInt() != 0) source.readInt() else null
            )

            override fun newArray(size: Int): Array<MPItemsResponse?> = arrayOfNulls(size)

        }
    }
}
