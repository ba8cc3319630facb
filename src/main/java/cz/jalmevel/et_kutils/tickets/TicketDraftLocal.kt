/*
 * Draft ticket made on the device, given a random UUID id when constructed, with image Uris and an
 * address; TicketConvertor stores lists of these as JSON. Its Parceler writes id, Uri list and
 * address and reads them back in that order. Nothing else is parceled.
 */
package cz.jalmevel.et_kutils.tickets

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

import java.util.UUID

@Parcelize
class TicketDraftLocal(): TicketDraft(), Parcelable {

    @Json(name = "local_id")
    var id: String = UUID.randomUUID().toString()

    @Json(name = "image_local_url")
    var imagesPath: List<Uri> = mutableListOf<Uri>()

    @Json(name = "address")
    var address: String? = null

    companion object : Parceler<TicketDraftLocal> {
        override fun TicketDraftLocal.write(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            // Each Uri is written through its own Parcelable form, which Uri.CREATOR reads back in
            // create.
            parcel.writeTypedList(imagesPath)
            parcel.writeString(address)
        }

        override fun create(parcel: Parcel): TicketDraftLocal = TicketDraftLocal().apply {
            // If no id was written, the freshly generated UUID is kept.
            id = parcel.readString() ?: id
            imagesPath = parcel.createTypedArrayList(Uri.CREATOR) ?: mutableListOf<Uri>()
            address = parcel.readString()
        }
    }
}
