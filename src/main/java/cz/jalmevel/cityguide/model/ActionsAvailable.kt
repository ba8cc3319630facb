/*
 * Holds an action type and an authorization type that Moshi reads from JSON by the given field
 * names, and passes them between Android components as a Parcelable. Each nullable enum is written
 * as a 0/1 presence flag, followed by its constant name only when present. The Parcel constructor
 * reads in the same order, so the writer and the reader must change together.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class ActionsAvailable(@Json(name = "actionType") var actionType: MPActionType?,
                            @Json(name = "authorizationType") var authorizationType: MPAuthorizationType?) : Parcelable {

    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) {
                null
            } else {
                // valueOf throws if the parcelled name no longer matches a constant, for example
                // after one is renamed.
                MPActionType.valueOf(parcel.readString()!!)
            },
            if (parcel.readInt() == 0) {
                null
            } else {
                MPAuthorizationType.valueOf(parcel.readString()!!)
            })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (actionType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(actionType!!.name)
        }
        if (authorizationType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(authorizationType!!.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ActionsAvailable> {
        override fun createFromParcel(parcel: Parcel): ActionsAvailable {
            return ActionsAvailable(parcel)
        }

        override fun newArray(size: Int): Array<ActionsAvailable?> {
            return arrayOfNulls(size)
        }
    }
}
