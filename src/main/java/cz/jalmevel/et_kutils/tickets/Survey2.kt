/*
 * Survey2 holds one survey record in three forms. Moshi maps it from JSON by the @Json names, Room
 * stores it in the "survey2" table keyed by id, and Android passes it between components as a
 * Parcel. The parcel constructor must read fields in exactly the order writeToParcel writes them.
 * Each nullable number, boolean, date range and question list is preceded by an int flag, 0 for
 * null and 1 for present. geolocationUnlocked has no @Json name and defaults to false.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import java.util.Date

@Entity(tableName = "survey2")
data class Survey2(
    @Json(name = "id") @PrimaryKey var id: String,
    @Json(name = "created") var created: Date?,
    @Json(name = "answer_status") var answerStatus: String?,
    @Json(name = "date_range") var dateRange: DateRange?,
    @Json(name = "description") var description: String?,
    @Json(name = "is_geolocated") var isGeolocated: Boolean?,
    @Json(name = "is_login_required") var isLoginRequired: Boolean?,
    @Json(name = "last_modified") var lastModified: Date?,
    @Json(name = "latitude") var latitude: Double?,
    @Json(name = "longitude") var longitude: Double?,
    @Json(name = "questions") var questions: List<Question>?,
    @Json(name = "radius") var radius: Int?,
    @Json(name = "show_results") var showResults: Boolean?,
    @Json(name = "status") var status: Int?,
    @Json(name = "title") var title: String?,
    @Json(name = "transformed_description") var transformedDescription: String?,
    var geolocationUnlocked: Boolean = false
) : Parcelable {
    /**
     * Rebuilds a survey from a parcel written by writeToParcel. Reordering a read here without the
     * matching write shifts every later field onto the wrong bytes. id is never null, so the !!
     * holds.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readSerializable() as Date?,
        parcel.readString(),
        if (parcel.readInt() == 0) null else DateRange.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readSerializable() as Date?,
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let {
            // A zero flag means the list was null, so no size follows.
            if (it == 0)
                null
            else
                parcel.readInt().let { size ->
                    mutableListOf<Question>().apply {
                        // Reads exactly the written size. For example, two questions arrive as 1,
                        // 2, then each Question's own record.
                        for (i in 0 until size) {
                            add(Question.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
        },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    ) {
    }

    /**
     * Returns a new list ordered by sortIndex, or null when questions is null. sortedBy is stable,
     * so questions with equal indexes keep their stored order.
     */
    val sortedQuestion get() = questions?.sortedBy { it.sortIndex }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeSerializable(created)
        parcel.writeString(answerStatus)
        // The flag tells the reader whether a DateRange record follows.
        dateRange?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        parcel.writeString(description)
        // A boolean takes two ints. false writes 1, 0 and reads back false, while null writes only
        // 0.
        isGeolocated?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: parcel.writeInt(0)
        isLoginRequired?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: parcel.writeInt(0)
        parcel.writeSerializable(lastModified)
        latitude?.let {parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        longitude?.let {parcel.writeInt(1); parcel.writeDouble(it) } ?: parcel.writeInt(0)
        questions?.let {
            parcel.writeInt(1)
            // The size goes before the elements so the reader knows how many Question records to
            // consume.
            parcel.writeInt(it.size)
            it.forEach { q ->
                q.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
        radius?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        showResults?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: parcel.writeInt(0)
        status?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(title)
        parcel.writeString(transformedDescription)
        // Not nullable, so it is written as a bare 1 or 0 with no presence flag.
        parcel.writeInt(if (geolocationUnlocked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so it is reachable as the static CREATOR field that
     * Parcelable readers look up.
     */
    companion object CREATOR : Parcelable.Creator<Survey2> {
        override fun createFromParcel(parcel: Parcel): Survey2 {
            return Survey2(parcel)
        }

        override fun newArray(size: Int): Array<Survey2?> {
            return arrayOfNulls(size)
        }
    }

}
