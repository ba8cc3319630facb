package cz.jalmevel.beaconscan

import android.os.Parcel
import android.os.Parcelable

/**
 * Class represents detected beacon.
 *
 * @param uuid Beacon uuid
 * @param major Beacon major.
 * @param minor Beacon minor.
 */
class EtBeacon(val uuid: String, val major: Int, val minor: Int): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uuid)
        out.writeInt(major)
        out.writeInt(minor)
    }

    class Creator : Parcelable.Creator<EtBeacon> {
        /**
         * Reads must follow the write order: uuid, major, then minor.
         */
        override fun createFromParcel(parcel: Parcel) = EtBeacon(parcel.readString()!!, parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<EtBeacon?>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EtBeacon> = Creator()
    }
}
