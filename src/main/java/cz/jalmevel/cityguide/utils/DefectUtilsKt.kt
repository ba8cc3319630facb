/*
 * Converts preparator API data into Defect display models. The ApiResponse extension unwraps a
 * success body, finds the item with the given guid and converts it using the response's
 * attributes. A non-success response, missing entities or an unmatched guid all yield null.
 * Item.toDefect keeps only attributes linked to this item and copies item fields into the Defect.
 * It also reads category and status from a JSON attribute and builds comments from comment
 * attributes.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.et_importer.data.type.StringPath
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.defects.Comment
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse

import org.json.JSONObject

/**
 * A null attribute list is passed on as an empty list, so the item still converts.
 */
fun ApiResponse<CityguidePreparatorResponse>.toDefect(guid: Long) : Defect? = (this as? ApiSuccessResponse)
        ?.body
        ?.entities
        ?.let { entities ->
            entities.item
                    ?.firstOrNull { it.guid == guid }
                    ?.toDefect(entities.attribute ?: emptyList())
        }

fun Item.toDefect(attrs: List<Attribute>) : Defect {

    val attributes = attrs.filter { it.attributeItem == this.guid }

    // This changes the receiver: its thumbnailPath is replaced by the stored thumbnail for this
    // guid, and becomes null when none is stored.
    this.thumbnailPath = DefectsPrefs.getThumbnailForDefect(this.guid)?.let {
        StringPath(it)
    }

    return Defect().apply {
        this.time = this@toDefect.releaseDate?.toString(FormatterUtils.FMT_DD_MM_YYYY_HH_MM_SS)
        this.lat = latitude?.toDouble()
        this.lng = longitude?.toDouble()
        this.id = this@toDefect.guid.toString()
        this.thumbnailPath = this@toDefect.thumbnailPath?.value
        this.imagePath = attributes.find { it.type == AttributeType.SLIDER_IMAGE.value }?.url
        this.title = this@toDefect.title
        this.desc = this@toDefect.text ?: ""
        this.address = this@toDefect.place
        this.editable = false

        val defectInfoAttr = attributes.find { it.type == AttributeType.DEFECT_CATEGORY.value }
        // A malformed JSON value throws JSONException out of toDefect; a missing attribute simply
        // leaves category and status unset.
        val values = defectInfoAttr?.value?.let { JSONObject(it) }

        values?.takeIf { it.has("category") }?.let { this.category = it.getString("category") }

        // Example: {"status":2} maps to the second label, and a code not in the list gets the
        // fallback label.
        val status = values?.takeIf { it.has("status") }?.getInt("status")?.let {
            when (it) {
                1 -> "otevřený"
                2 -> "předaný k řešení"
                4 -> "uzavřený"
                99 -> "neodeslaný"
                else -> "neznámý"
            }
        }

        // Example: subtitle "Main St" with a status gives "Main St (label)"; with no status,
        // nothing is appended.
        val subtitleExtended = "${this@toDefect.subtitle}${status?.let { " ($it)" } ?: ""}"
        this.subtitle = subtitleExtended


        val commentList = ArrayList<Comment>()
        // filter is used only for its side effect: each comment attribute adds Comment(value,
        // text) in attribute order, and the filtered list is discarded.
        attributes
                .filter { it.type == AttributeType.DEFECT_COMMENT.value }
                .filter { commentList.add(Comment(it.value, it.text)) }
        this.comments = commentList
    }
}
