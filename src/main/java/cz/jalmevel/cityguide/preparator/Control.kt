/*
 * Stored in Room table control and read from Control XML elements, with each attribute mapped to
 * the same-named property and column. Links to other records (parent control, settings entity,
 * section) are plain nullable Long columns; no Room relation is declared for them in this class.
 * updateFrom keeps guid and overwrites everything else, so a re-import refreshes a stored control
 * in place.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import java.io.Serializable

/**
 * Ovládací prvek sekce (akce v liště, filtr, řazení, nastavení) z importu
 */
@Entity(tableName = "control")
@Xml(name = "Control")
open class Control : IUpdatable<Control>, Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    @Attribute
    var type: Int? = null

    @Attribute
    var url: String? = null

    @Attribute
    var value: String? = null

    @Attribute
    var name: String? = null

    @Attribute
    var key: String? = null

    @Attribute
    var iconUrl: String? = null

    @Attribute
    var parentControlGUID: Long? = null

    @Attribute
    var settingsEntityGUID: Long? = null

    /**
     * The underscore name is used as is for both the XML attribute and the database column, so
     * renaming the property changes both.
     */
    @Attribute
    var stack_url: String? = null

    @Attribute
    var controlSection: Long? = null

    override val updatableGuid: Long
        get() = guid

    /**
     * Copies all ten non-key fields, nulls included. guid is left unchanged.
     */
    override fun updateFrom(other: Control) {
        type = other.type
        url = other.url
        value = other.value
        name = other.name
        key = other.key
        iconUrl = other.iconUrl
        parentControlGUID = other.parentControlGUID
        settingsEntityGUID = other.settingsEntityGUID
        stack_url = other.stack_url
        controlSection = other.controlSection
    }
}
