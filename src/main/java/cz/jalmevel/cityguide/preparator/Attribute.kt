/*
 * One class serves both as the TikXml model for Attribute elements and as the Room entity for
 * table attribute, keyed by guid. The XML annotations are written fully qualified because the
 * class's own name, Attribute, would otherwise clash with TikXml's Attribute annotation. Through
 * IUpdatable, an importer can match an incoming record to a stored one by updatableGuid and copy
 * its content over with updateFrom. Serializable lets instances travel in Bundles or Intents.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import cz.jalmevel.et_importer.data.type.StringPath
import java.io.Serializable

/**
 * Atribut položky (obrázek, soubor, odkaz, hodnocení, ...) z importu
 */
@Entity(tableName = "attribute")
@Xml(name = "Attribute")
open class Attribute(
    @PrimaryKey
    @com.tickaroo.tikxml.annotation.Attribute
    var guid: Long = 0,
    @com.tickaroo.tikxml.annotation.Attribute
    var attributeItem: Long? = null,
    @com.tickaroo.tikxml.annotation.Attribute
    var sortIndex: Int? = null,
    @com.tickaroo.tikxml.annotation.Attribute
    var title: String? = null,
    @com.tickaroo.tikxml.annotation.Attribute
    var text: String? = null,
    @com.tickaroo.tikxml.annotation.Attribute
    var path: StringPath? = null,
    @com.tickaroo.tikxml.annotation.Attribute
    var thumbnailPath: StringPath? = null,
    @com.tickaroo.tikxml.annotation.Attribute
    var type: Int? = null,
    @com.tickaroo.tikxml.annotation.Attribute
    var value: String? = null,
    @com.tickaroo.tikxml.annotation.Attribute
    var url: String? = null
) : IUpdatable<Attribute>, Serializable {

    /**
     * guid is the key used to pair an incoming attribute with the stored one.
     */
    override val updatableGuid: Long
        get() = guid

    /**
     * Copies all nine non-key fields, including nulls, from other, so the receiver keeps its guid
     * but otherwise becomes identical to the incoming record.
     */
    override fun updateFrom(other: Attribute) {
        attributeItem = other.attributeItem
        sortIndex = other.sortIndex
        title = other.title
        text = other.text
        path = other.path
        thumbnailPath = other.thumbnailPath
        type = other.type
        value = other.value
        url = other.url
    }
}
