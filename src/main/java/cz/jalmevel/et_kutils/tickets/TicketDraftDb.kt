/*
 * Draft ticket with a caller-supplied id, stored image paths as strings and an address. A
 * hand-written Parceler writes id, paths and address and reads them back in that same order.
 * Nothing else on the object crosses a parcel.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
data class TicketDraftDb(
    var id: String
): TicketDraft(), Parcelable {

    @Json(name = "image_local_url")
    var imagesPath : MutableList<String> = mutableListOf()

    @Json(name = "address")
    var address: String? = null

    private companion object : Parceler<TicketDraftDb> {
        override fun create(parcel: Parcel): TicketDraftDb =
            TicketDraftDb(parcel.readString() ?: "").apply {
                // A missing list becomes an empty mutable list.
                imagesPath = parcel.createStringArrayList() ?: mutableListOf()
                address = parcel.readString()
            }

        override fun TicketDraftDb.write(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeStringList(imagesPath)
            parcel.writeString(address)
        }
    }

}
