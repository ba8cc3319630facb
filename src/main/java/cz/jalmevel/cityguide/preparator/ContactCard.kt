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

    @Attribute
    var title: String? = null

    @Attribute
    var subtitle: String? = null

    @Attribute
    var text: String? = null

    @Attribute
    var iconUrl: String? = null

    @Attribute
    var contactCardItem: Long? = null

    override val updatableGuid: Long
        get() = guid

    override fun updateFrom(other: ContactCard) {
        title = other.title
        subtitle = other.subtitle
        text = other.text
        iconUrl = other.iconUrl
        contactCardItem = other.contactCardItem
    }
}
