/*
 * Room entity and TikXml element carrying only a guid.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import java.io.Serializable

/**
 * Vizitka (kontaktní karta) z importu
 */
@Entity(tableName = "contactCard")
@Xml(name = "ContactCard")
open class ContactCard : IUpdatable<ContactCard>, Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    /**
     * guid is the key by which the importer pairs records.
     */
    override val updatableGuid: Long
        get() = guid

    /**
     * Has no body, so an update from an import leaves a stored ContactCard unchanged.
     */
    override fun updateFrom(other: ContactCard) {
    }
}
