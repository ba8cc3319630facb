package cz.jalmevel.et_kutils.tickets

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

import java.util.Date

/**
 * Ticket
 * <p>
 * Only [id] takes part in equality, copying and parcelling.
 * </p>
 *
 * @property id String
 * @property title String
 * @property description String
 * @property importance Integer
 * @property category TicketCategory
 * @property images List of picture Url
 * @property lastModified String
 * @property created Date
 * @property creator [TicketCreator]
 * @property status Integer, see [TicketStatus]
 * @property assignee [Assignee]
 * @property latitude Double
 * @property longitude Double
 * @property public Boolean
 * @property watched Boolean
 */
@Entity(tableName = "ticket")
@Parcelize
@Suppress("MemberVisibilityCanBePrivate")
data class Ticket (

    @Json(name = "id")
    @PrimaryKey var id: String

) : Parcelable {

    @Json(name = "title")
    var title: String? = null

    @Json(name = "description")
    var description: String? = null

    @Json(name = "importance")
    var importance: Int? = null

    @Json(name = "category")
    var category: TicketCategory? = null

    @Json(name = "images")
    var images: List<String>? = null

    @Json(name = "created")
    var created: Date? = null

    @Json(name = "mobile_user")
    var mobileUser: MobileUser? = null

    @Json(name = "creator")
    var creator: TicketCreator? = null

    /**
     * This is the raw status code. ticketStatus() maps it to a TicketStatus entry.
     */
    @Json(name = "status")
    var status: Int? = null

    @Json(name = "assignee")
    var assignee: Assignee? = null

    @Json(name = "latitude")
    var latitude: Double? = null

    @Json(name = "longitude")
    var longitude: Double? = null

    @Json(name = "public")
    var public: Boolean? = null

    @Json(name = "watched")
    var watched: Boolean? = null

    /**
     * This is kept as an unparsed string, unlike created, which is read as a Date.
     */
    @Json(name = "last_modified")
    var lastModified: String? = null

    @Json(name = "watchers")
    var watchers: List<Watcher>? = null

    @Json(name = "comments")
    var comments: List<TicketComment>? = null

    /**
     * Convert int to enum
     */
    fun ticketStatus(): TicketStatus? {
        // Linear scan over all enum entries. The first entry whose status equals this code is
        // returned.
        for (item in TicketStatus.values()) {
            if (item.status == status) {
                return item
            }
        }
        // Reached when no entry matches, including a null status, unless some entry's status is
        // itself null.
        return null
    } // ticketStatus

} // Ticket
