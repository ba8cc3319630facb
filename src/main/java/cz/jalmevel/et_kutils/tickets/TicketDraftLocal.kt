package cz.jalmevel.et_kutils.tickets

import android.net.Uri
import android.os.Parcelable

import com.squareup.moshi.Json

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
}
