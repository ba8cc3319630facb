/*
 * Ticket category stored in the ticket_category table, read from JSON by Moshi and passed around
 * as a Parcelable.
 */
package cz.jalmevel.et_kutils.tickets

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

@Entity(tableName = "ticket_category")
@Parcelize
data class TicketCategory (
    @Json(name = "id") @PrimaryKey var id: String,
    @Json(name = "name") var name: String?,
    @Json(name = "sort_index") var sortIndex: Int?,

) : Parcelable {
    /**
     * Declared outside the constructor, so Parcelize does not carry it and a parceled copy comes
     * back true.
     */
    @Json(name = "checked") var checked = true
}
