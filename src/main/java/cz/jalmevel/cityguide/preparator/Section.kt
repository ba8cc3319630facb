/*
 * Section record that TikXml fills from Section elements and Room stores in table sections
 * (plural, unlike the XML name). Fields cover display (title, color, icon, thumbnail), ordering
 * (sortIndex, position) and classification (type, typeId, contentTypeId). sectionSection holds
 * another guid as a plain Long. updateFrom lets a re-import refresh a stored section in place
 * while guid stays the same.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import cz.jalmevel.et_importer.data.type.StringPath
import java.io.Serializable

/**
 * Sekce (dlaždice dashboardu, seznam, mapa, ...) z importu
 */
@Entity(tableName = "sections")
@Xml(name = "Section")
open class Section : IUpdatable<Section>, Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    @Attribute
    var title: String? = null

    @Attribute
    var subtitle: String? = null

    @Attribute
    var searchText: String? = null

    @Attribute
    var color: String? = null

    @Attribute
    var url: String? = null

    @Attribute
    var type: Int? = null

    @Attribute
    var iconId: Int? = null

    @Attribute
    var iconUrl: String? = null

    @Attribute
    var thumbnailPath: StringPath? = null

    @Attribute
    var thumbnailUrl: String? = null

    @Attribute
    var sortIndex: Int? = null

    @Attribute
    var position: Int? = null

    @Attribute
    var typeId: Int? = null

    @Attribute
    var contentTypeId: Int? = null

    /**
     * Nullable Boolean, so an absent XML attribute leaves null, which is distinct from an explicit
     * false. The same holds for isSearchable.
     */
    @Attribute
    var isSettingsSection: Boolean? = null

    @Attribute
    var isSearchable: Boolean? = null

    @Attribute
    var sectionSection: Long? = null

    override val updatableGuid: Long
        get() = guid

    /**
     * Copies all 17 non-key fields, nulls included. A field added to the class but not here keeps
     * its old stored value after an update.
     */
    override fun updateFrom(other: Section) {
        title = other.title
        subtitle = other.subtitle
        searchText = other.searchText
        color = other.color
        url = other.url
        type = other.type
        iconId = other.iconId
        iconUrl = other.iconUrl
        thumbnailPath = other.thumbnailPath
        thumbnailUrl = other.thumbnailUrl
        sortIndex = other.sortIndex
        position = other.position
        typeId = other.typeId
        contentTypeId = other.contentTypeId
        isSettingsSection = other.isSettingsSection
        isSearchable = other.isSearchable
        sectionSection = other.sectionSection
    }

    companion object {
        /** guid sekce kalendáře akcí (Písek); skutečná hodnota v kódu nikde není, tato je jen zástupná */
        const val PISEK_KALENDAR_ID = -83433213L
    }
}
