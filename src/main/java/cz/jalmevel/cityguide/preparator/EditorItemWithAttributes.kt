/*
 * Holds an editor item as read from JSON through the Moshi field names and turns it into an
 * ItemFull model. Both conversions copy the same text, position, type and attributes. toItemFull
 * attaches a parent section and fixes the guid at -1. toItemFullForClosure keeps the item's id,
 * tints the icon with the color and carries over one date range. Both fall back to the creation
 * time when there is no release date, and both keep a back-reference to an EditorItem built from
 * this object.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.EditorItem
import cz.jalmevel.et_importer.data.typeconverterxml.DateTypeConverter

import java.io.Serializable

data class EditorItemWithAttributes(
    @Json(name = "title")
    var title: String,
    @Json(name = "description")
    var description: String?,
    @Json(name = "latitude")
    var latitude: Float?,
    @Json(name = "longitude")
    var longitude: Float?,
    @Json(name = "place")
    var place: String?,
    @Json(name = "creator")
    var creator: String?,
    @Json(name = "view_type")
    var view_type: Int?,
    @Json(name = "item_attributes")
    var attributes: List<AttrEditor>?,
    @Json(name = "icon_url")
    var icon_url: String? = null,
    @Json(name = "id")
    var id: Int? = null,
    @Json(name = "release_date")
    var release_date: String? = null,
    @Json(name = "approved_at")
    var approved_at: String? = null,
    @Json(name = "subtitle")
    var subtitle: String? = null,
    @Json(name = "created_at")
    var created_at: String? = null,
    @Json(name = "color")
    var color: String? = null,
    @Json(name = "item_dates")
    var item_dates: List<EditorItemDate>? = null,
): Serializable {
    fun toItemFull(parentSection: SectionBrief) : ItemFull {
        val res = ItemFull()

        // The guid is fixed at -1 whatever id holds.
        res.guid = -1L
        res.title = title
        res.subtitle = subtitle
        res.textHtml =description
        res.latitude = latitude
        res.longitude = longitude
        res.place = place
        res.type = view_type
        // A null or blank release_date falls back to created_at; for example, release_date "" with
        // created_at set reads created_at.
        res.releaseDate =  DateTypeConverter().read(if (release_date.isNullOrBlank()) created_at else release_date)
        res.iconUrl = icon_url?.let { "assets://${it}"}
        // A null attribute list becomes an empty list rather than null.
        val parsedAttrs = this.attributes?.map { it -> it.toAttribute() } ?: emptyList()
        res.attributes = parsedAttrs
        res.originaEditorItem = EditorItem.fromEditorItemWithAttributesRes(this)
        // Only this conversion sets a parent section.
        res.parentSectionBrief = parentSection
        res.color = color

        return res
    }

    fun toItemFullForClosure() : ItemFull {
        val res = ItemFull()

        // A missing id falls back to -1, the same value toItemFull always uses.
        res.guid = this.id?.toLong() ?: -1L
        res.title = title
        res.subtitle = subtitle
        res.textHtml =description
        res.latitude = latitude
        res.longitude = longitude
        res.place = place
        res.type = view_type
        res.releaseDate =  DateTypeConverter().read(if (release_date.isNullOrBlank()) created_at else release_date)
        res.iconUrl = icon_url?.let { "assets://${it}?tint=${color}"}
        val parsedAttrs = this.attributes?.map { it -> it.toAttribute() } ?: emptyList()
        res.attributes = parsedAttrs
        // Only the first item date is used
        res.dates = item_dates?.firstOrNull()?.let {
            listOf(Date(guid = -1,
                startDate = DateTypeConverter().read(it.startDate), endDate =DateTypeConverter().read(it.endDate)))
        } ?: emptyList()
        res.originaEditorItem = EditorItem.fromEditorItemWithAttributesRes(this)

        res.color = color

        return res
    }
}
