/*
 * Room entity and XML element "Content" at once: guid is both primary key and XML attribute, and
 * updatableGuid returns it. updateFrom copies only updateContentUrl, so the receiving row keeps
 * its own guid.
 */
package cz.jalmevel.et_importer.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml

/**
 * Informace o obsahu importu (URL pro příští aktualizaci)
 */
@Entity(tableName = "content")
@Xml(name = "Content")
class Content : IUpdatable<Content> {
    @PrimaryKey
    @ColumnInfo(name = "guid")
    @Attribute
    var guid: Long = 0

    @Attribute
    var updateContentUrl: String? = null

    override val updatableGuid: Long
        get() = guid

    override fun updateFrom(other: Content) {
        updateContentUrl = other.updateContentUrl
    }
}
