package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.util.Date

/**
 * A from/to date pair that Moshi reads from JSON and that Android passes between components as a
 * Parcelable. Both dates are written as Serializable, first fromDate and then toDate, and the
 * parcel constructor reads them in that same order, so the two must stay in step. A null date
 * keeps its null through the round trip.
 */
data class DateRange(
    @Json(name = "from_date") var fromDate: Date?,
    @Json(name = "to_date") var toDate: Date?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readSerializable() as Date?,
        parcel.readSerializable() as Date?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(fromDate)
        parcel.writeSerializable(toDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DateRange> {
        override fun createFromParcel(parcel: Parcel): DateRange {
            return DateRange(parcel)
        }

        override fun newArray(size: Int): Array<DateRange?> {
            return arrayOfNulls(size)
        }
    }
}
