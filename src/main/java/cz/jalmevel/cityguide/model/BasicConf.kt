/*
 * Describes which actions and parameters are offered and which parameters must be supplied. Moshi
 * decodes it from JSON, and it passes between Android components as a Parcelable. Each of the
 * three lists is parcelled as a 0/1 presence flag, then a count, then its items. Actions use
 * ActionsAvailable's own parcel format, and parameters are stored by enum name. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class BasicConf(@Json(name = "actionsAvailable") var actionsAvailable: List<ActionsAvailable>?,
                     @Json(name = "availableParams") var availableParams: List<MPParamsType>?,
                     @Json(name = "requiredParams") var requiredParams: List<MPParamsType>?) : Parcelable {

    /**
     * Returns false both when requiredParams is null and when it lacks param, so a missing list
     * means no parameter is required.
     */
    fun isParamRequired(param: MPParamsType): Boolean {
        return requiredParams?.contains(param) ?: false
    }

    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) {
                null
            } else {
                val list = mutableListOf<ActionsAvailable>()
                // The count is read once, when the range is built and before any item, matching
                // the size written right after the presence flag.
                for (i in 0 until parcel.readInt()) {
                    // Reads each action in place and consumes exactly what
                    // ActionsAvailable.writeToParcel wrote, so the next item starts right after
                    // it.
                    list.add(ActionsAvailable.createFromParcel(parcel))
                }
                list
            },
            if (parcel.readInt() == 0) {
                null
            } else {
                val list = mutableListOf<MPParamsType>()
                for (i in 0 until parcel.readInt()) {
                    // Each element is restored by its enum name, and an unknown name makes valueOf
                    // throw.
                    list.add(MPParamsType.valueOf(parcel.readString()!!))
                }
                list
            },
            if (parcel.readInt() == 0) {
                null
            } else {
                val list = mutableListOf<MPParamsType>()
                for (i in 0 until parcel.readInt()) {
                    list.add(MPParamsType.valueOf(parcel.readString()!!))
                }
                list
            })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (actionsAvailable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(actionsAvailable!!.size)
            for (action in actionsAvailable!!) {
                action.writeToParcel(parcel,flags)
            }
        }
        if (availableParams == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(availableParams!!.size)
            for (param in availableParams!!) {
                parcel.writeString(param.name)
            }
        }
        if (requiredParams == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(requiredParams!!.size)
            for (param in requiredParams!!) {
                parcel.writeString(param.name)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BasicConf> {
        override fun createFromParcel(parcel: Parcel): BasicConf {
            return BasicConf(parcel)
        }

        override fun newArray(size: Int): Array<BasicConf?> {
            return arrayOfNulls(size)
        }
    }
}
