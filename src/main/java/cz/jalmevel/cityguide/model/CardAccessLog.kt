/*
 * Holds one card access record, with fields mapped from JSON keys by Moshi, and flattens it into
 * an Android Parcel so it can be passed between components. writeToParcel and
 * CREATOR.createFromParcel form a pair: they must handle the same fields in the same order.
 * Nullable nested objects and booleans carry a leading 0/1 presence int.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.util.Date

data class CardAccessLog(@Json(name = "card") var card: CardId?,
                         @Json(name = "created") var created: Date?,
                         @Json(name = "gate_terminal") var gateTerminal: GateTerminal?,
                         @Json(name = "id") var id: String?,
                         @Json(name = "last_modified") var lastModified: String?,
                         @Json(name = "message") var message: String?,
                         @Json(name = "result") var result: Boolean?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A 0 marks a missing card; a 1 means the CardId's three strings follow inline, read back
        // by CardId.createFromParcel.
        if (card == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            card?.writeToParcel(out, flags)
        }
        // The Date goes through Java serialization, which accepts null, so it needs no presence
        // flag.
        out.writeSerializable(created)
        if (gateTerminal == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            gateTerminal?.writeToParcel(out, flags)
        }
        out.writeString(id)
        out.writeString(lastModified)
        out.writeString(message)
        // The nullable Boolean takes one or two ints: null writes 0, false writes 1 then 0, and
        // true writes 1 then 1.
        if (result == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if(result == true) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<CardAccessLog> {
        override fun createFromParcel(parcel: Parcel): CardAccessLog {
            // Arguments are read in exactly the order writeToParcel wrote them, so a change on one
            // side shifts every later field.
            return CardAccessLog(
                    if (parcel.readInt() == 0) null else CardId.createFromParcel(parcel),
                    parcel.readSerializable() as Date?,
                    if (parcel.readInt() == 0) null else GateTerminal.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<CardAccessLog?> {
            return arrayOfNulls(size)
        }
    }
}
