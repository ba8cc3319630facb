/*
 * Wraps one optional MPItem on top of MpErrorResponse and parcels it as a presence flag, 0 for
 * null and 1 otherwise, followed by the item's own one-int marker.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable

data class MPItemResponse(
    var item: MPItem?,
) : MpErrorResponse(), Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A non-null item writes two ints, 1 and then the item's marker; createFromParcel reads
        // the flag first and reads the item only when the flag is not 0.
        if (item == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            item?.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MPItemResponse> {
            override fun createFromParcel(source: Parcel): MPItemResponse = MPItemResponse(
                if (source.readInt() == 0) null else MPItem.CREATOR.createFromParcel(source)
            )

            override fun newArray(size: Int): Array<MPItemResponse?> = arrayOfNulls(size)

        }
    }
}
