/*
 * Main imported record: TikXml fills it from Item elements and Room stores it in table Item, keyed
 * by guid. Most properties mirror same-named XML attributes. Three have different names outside
 * Kotlin: releaseDate is column date, itemSection is itemSectionID, and abstractText is abstract
 * in both the column and the XML. updateFrom is how a re-imported record replaces a stored one's
 * content while the stored guid stays.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.ColumnInfo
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

    /**
     * Stored as Float. Near latitude 49 the float step is 2^-18 ≈ 3.8e-6 degrees, roughly 0.4 m,
     * which limits coordinate precision.
     */
    @Attribute
    var latitude: Float? = null

    @Attribute
    var longitude: Float? = null

    @Attribute
    var place: String? = null

    @Attribute
    var time: String? = null

    @ColumnInfo(name = "date")
    @Attribute
    var releaseDate: Date? = null

    @Attribute
    var sortIndex: Int? = null

    /**
     * Defaults to false, unlike the other Boolean fields, so an absent hidden attribute leaves
     * false rather than null.
     */
    @Attribute
    var hidden: Boolean? = false

    @Attribute
    var importance: Int? = null

    @Attribute
    var beaconString: String? = null

    @Attribute
    var toBeDeleted: Boolean? = null

    /**
     * The column and the XML attribute are both itemSectionID, while the Kotlin property is
     * itemSection.
     */
    @ColumnInfo(name = "itemSectionID")
    @Attribute(name = "itemSectionID")
    var itemSection: Long? = null

    @Attribute
    var name: String? = null

    @Attribute
    var nameAscii: String? = null

    /**
     * abstract is a Kotlin modifier, so the property is abstractText and the name abstract appears
     * only in the column and the XML attribute.
     */
    @ColumnInfo(name = "abstract")
    @Attribute(name = "abstract")
    var abstractText: String? = null

    @Attribute
    var abstractAscii: String? = null

    @Attribute
    var _body: String? = null

    @Attribute
    var mainImageUrl: String? = null

    @Attribute
    var icon: String? = null

    @Attribute
    var hasMap: Boolean? = null

    @Attribute
    var suppId: String? = null

    @Attribute
    var showInMenu: Boolean? = null

    @Attribute
    var webUrl: String? = null

    @Attribute
    var placeOwner: String? = null

    @Attribute
    var score: Float? = null

    @Attribute
    var relatedCategory: String? = null

    override val updatableGuid: Long
        get() = guid

    /**
     * Copies 39 fields, nulls included, and skips only guid. A property added to the class but not
     * here keeps its old stored value when an import updates the row.
     */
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
        name = other.name
        nameAscii = other.nameAscii
        abstractText = other.abstractText
        abstractAscii = other.abstractAscii
        _body = other._body
        mainImageUrl = other.mainImageUrl
        icon = other.icon
        hasMap = other.hasMap
        suppId = other.suppId
        showInMenu = other.showInMenu
        webUrl = other.webUrl
        placeOwner = other.placeOwner
        score = other.score
        relatedCategory = other.relatedCategory
    }
}
