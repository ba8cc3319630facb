/*
 * Holds seven nullable ticket permission flags, each read from a snake_case JSON key.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TicketSettings (
        @Json(name = "allow_archive_tickets") var allowArchiveTickets: Boolean?,
        @Json(name = "allow_close_tickets") var allowCloseTickets: Boolean?,
        @Json(name = "allow_edit_tickets") var allowEditTickets: Boolean?,
        @Json(name = "allow_public_comments") var allowPublicComments: Boolean?,
        @Json(name = "allow_publish_tickets") var allowPublishTickets: Boolean?,
        @Json(name = "close_ticket_comment_photo") var closeTicketCommentPhoto: Boolean?,
        @Json(name = "show_only_assigned_tickets") var showOnlyAssignedTickets: Boolean?
)
