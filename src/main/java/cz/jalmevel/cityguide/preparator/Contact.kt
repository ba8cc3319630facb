/*
 * Contact record read by TikXml from Contact elements and stored by Room in table contact, keyed
 * by guid. Room and TikXml use the no-argument constructor. The secondary constructor is marked
 * @Ignore so Room does not consider it when creating rows.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import java.io.Serializable

/**
 * Kontakt položky (1 = telefon, 2 = e-mail, 3 = web) z importu
 */
@Entity(tableName = "contact")
@Xml(name = "Contact")
open class Contact() : IUpdatable<Contact>, Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    /**
     * Filled from the XML attribute app_control_type, while the Room column keeps the property
     * name type.
     */
    @Attribute(name = "app_control_type")
    var type: Int? = null

    @Attribute
    var value: String? = null

    @Attribute
    var title: String? = null

    @Attribute
    var contactItem: Long? = null

    /**
     * Sets only guid, type and value. title and contactItem stay null.
     */
    @Ignore
    constructor(guid: Long, app_control_type: Int?, value: String?) : this() {
        this.guid = guid
        this.type = app_control_type
        this.value = value
    }

    override val updatableGuid: Long
        get() = guid

    /**
     * Copies the four non-key fields, nulls included. guid is kept.
     */
    override fun updateFrom(other: Contact) {
        type = other.type
        value = other.value
        title = other.title
        contactItem = other.contactItem
    }
}
