package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import cz.jalmevel.et_importer.data.type.StringPath
import java.io.Serializable
import java.util.Date

/**
 * Položka (místo, událost, zpráva, ...) z importu
 */
@Entity(tableName = "Item")
@Xml(name = "Item")
open class Item : IUpdatable<Item>, Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    @Attribute
    var title: String? = null

    var titleNormalized: String? = null

    @Attribute
    var subtitle: String? = null

    @Attribute
    var searchText: String? = null

    @Attribute
    var text: String? = null

    @Attribute
    var textHtml: String? = null

    @Attribute
    var textBlocks: String? = null

    @Attribute
    var type: Int? = null

    @Attribute
    var url: String? = null

    @Attribute
    var iconUrl: String? = null

    @Attribute
    var iconId: Int? = null

    @Attribute
    var color: String? = null

    @Attribute
    var thumbnailPath: StringPath? = null

    @Attribute
    var thumbnailUrl: String? = null

    @Attribute
    var latitude: Float? = null

    @Attribute
    var longitude: Float? = null

    @Attribute
    var place: String? = null

    @Attribute
    var time: String? = null

    @Attribute
    var releaseDate: Date? = null

    @Attribute
    var sortIndex: Int? = null

    @Attribute
    var hidden: Boolean = false

    @Attribute
    var importance: Int? = null

    @Attribute
    var beaconString: String? = null

    @Attribute
    var toBeDeleted: Boolean? = null

    @Attribute(name = "itemSectionID")
    var itemSection: Long? = null

    override val updatableGuid: Long
        get() = guid

    override fun updateFrom(other: Item) {
        title = other.title
        titleNormalized = other.titleNormalized
        subtitle = other.subtitle
        searchText = other.searchText
        text = other.text
        textHtml = other.textHtml
        textBlocks = other.textBlocks
        type = other.type
        url = other.url
        iconUrl = other.iconUrl
        iconId = other.iconId
        color = other.color
        thumbnailPath = other.thumbnailPath
        thumbnailUrl = other.thumbnailUrl
        latitude = other.latitude
        longitude = other.longitude
        place = other.place
        time = other.time
        releaseDate = other.releaseDate
        sortIndex = other.sortIndex
        hidden = other.hidden
        importance = other.importance
        beaconString = other.beaconString
        toBeDeleted = other.toBeDeleted
        itemSection = other.itemSection
    }
}
