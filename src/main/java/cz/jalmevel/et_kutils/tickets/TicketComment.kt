/*
 * Ticket comment as read from JSON; every field is nullable, so absent keys decode to null, and
 * Parcelize carries all seven fields.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

import java.util.Date

@Parcelize
data class TicketComment(
    @Json(name = "creator") var creator: Creator?,
    @Json(name = "date") var date: Date?,
    @Json(name = "id") var id: String?,
    @Json(name = "public") var public: Boolean?,
    @Json(name = "text") var text: String?,
    @Json(name = "title") var title: String?,
    @Json(name = "images") var images: List<String>?
) : Parcelable
