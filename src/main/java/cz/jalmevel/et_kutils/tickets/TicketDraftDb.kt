package cz.jalmevel.et_kutils.tickets

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Parcelize
data class TicketDraftDb(
    var id: String
): TicketDraft(), Parcelable {

    @Json(name = "image_local_url")
    var imagesPath : MutableList<String> = mutableListOf()

    @Json(name = "address")
    var address: String? = null

}
