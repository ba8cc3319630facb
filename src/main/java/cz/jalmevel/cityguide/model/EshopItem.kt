/*
 * Holds one e-shop item as decoded from JSON by the Moshi adapter generated for the class, and
 * lets it pass between Android components as a Parcelable. The parcel stores no field names, so
 * the secondary constructor and writeToParcel must handle the fields in the same order with the
 * same encoding. CREATOR is the entry point Android uses to rebuild an item from that stream.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class EshopItem(@Json(name = "account_number") var accountNumber: String?,
                     @Json(name = "category") var category: EshopCategory?,
                     @Json(name = "claim_type") var claimType: Int?,
                     @Json(name = "constant_symbol") var constantSymbol: String?,
                     @Json(name = "description") var description: String?,
                     @Json(name = "icon_url") var iconUrl: String?,
                     @Json(name = "id") var id: String?,
                     @Json(name = "name") var name: String?,
                     @Json(name = "payment") var payment: Int?,
                     @Json(name = "price") var price: Double?,
                     @Json(name = "saldo") var saldo: Double?,
                     @Json(name = "total_saldo") var total_saldo: Double?,
                     @Json(name = "specific_symbol") var specificSymbol: String?,
                     @Json(name = "variable_symbol") var variableSymbol: String?,
                     @Json(name = "payments") var payments: List<EshopPayment>?,
                     @Json(name = "state_text") var stateText: String?,
                     @Json(name = "state") var state: EshopItemState?,
                     @Json(name = "url") var url: String?,
                     @Json(name = "due_date") var dueDate: Date?) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each nullable non-string
     * value is preceded by an int flag, and 0 means null with no value after it. Changing one side
     * without the other shifts every later read.
     */
    constructor(source: Parcel) : this(
    source.readString(),
    source.readInt().let { if (it != 0) EshopCategory.CREATOR.createFromParcel(source) else null },
    source.readInt().let { if (it != 0) source.readInt() else null },
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readInt().let { if (it != 0) source.readInt() else null },
    source.readInt().let { if (it != 0) source.readDouble() else null },
    source.readInt().let { if (it != 0) source.readDouble() else null },
    source.readInt().let { if (it != 0) source.readDouble() else null },
    source.readString(),
    source.readString(),
    source.readInt().let { if (it != 0) { val size = source.readInt(); ArrayList<EshopPayment>(size).apply { repeat(size) { add(EshopPayment.CREATOR.createFromParcel(source)) } } } else null },
    source.readString(),
    source.readInt().let { if (it != 0) EshopItemState.valueOf(source.readString()!!) else null },
    source.readString(),
    source.readSerializable() as Date?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(accountNumber)
        if(category!=null) { writeInt(1); category?.writeToParcel(this, flags) } else writeInt(0)
        if(claimType!=null) { writeInt(1); writeInt(claimType!!) } else writeInt(0)
        writeString(constantSymbol)
        writeString(description)
        writeString(iconUrl)
        writeString(id)
        writeString(name)
        if(payment!=null) { writeInt(1); writeInt(payment!!) } else writeInt(0)
        // For example, a price of 12.5 is written as int 1 and then double 12.5, while a null
        // price writes only int 0.
        if(price!=null) { writeInt(1); writeDouble(price!!) } else writeInt(0)
        if(saldo!=null) { writeInt(1); writeDouble(saldo!!) } else writeInt(0)
        if(total_saldo!=null) { writeInt(1); writeDouble(total_saldo!!) } else writeInt(0)
        writeString(specificSymbol)
        writeString(variableSymbol)
        // A list is written as the flag, then the element count, then each payment in turn. An
        // empty list writes 1 and 0 and reads back as an empty list, not null.
        if(payments!=null) { writeInt(1); writeInt(payments!!.size); payments?.forEach { it.writeToParcel(this, flags) } } else writeInt(0)
        writeString(stateText)
        // The state is written as its constant name, and the reader uses valueOf, which throws if
        // the name matches no constant.
        if(state!=null) { writeInt(1); writeString(state!!.name) } else writeInt(0)
        writeString(url)
        // The date goes through Java serialization, and a null date comes back as null through the
        // nullable cast.
        writeSerializable(dueDate)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android framework looks
         * for it when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EshopItem> = object : Parcelable.Creator<EshopItem> {
            override fun createFromParcel(source: Parcel): EshopItem = EshopItem(source)
            override fun newArray(size: Int): Array<EshopItem?> = arrayOfNulls(size)
        }
    }
}
