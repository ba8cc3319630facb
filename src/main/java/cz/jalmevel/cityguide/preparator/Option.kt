/*
 * Choice belonging to a control, read from Option XML elements and stored in Room table option,
 * keyed by guid. Each XML attribute maps to the same-named property and column. optionControl is a
 * plain Long column with no declared Room relation.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import java.io.Serializable

/**
 * Volba ovládacího prvku (hodnota filtru, způsob řazení, styl mapy) z importu
 */
@Entity(tableName = "option")
@Xml(name = "Option")
open class Option : IUpdatable<Option>, Serializable {
    @PrimaryKey
    @Attribute
    var guid: Long = 0

    @Attribute
    var type: Int? = null

    @Attribute
    var value: String? = null

    @Attribute
    var name: String? = null

    @Attribute
    var iconUrl: String? = null

    @Attribute
    var iosPredicate: String? = null

    @Attribute
    var sortIndex: Int? = null

    @Attribute
    var optionControl: Long? = null

    override val updatableGuid: Long
        get() = guid

    /**
     * Copies all seven non-key fields, nulls included. guid is kept.
     */
    override fun updateFrom(other: Option) {
        type = other.type
        value = other.value
        name = other.name
        iconUrl = other.iconUrl
        iosPredicate = other.iosPredicate
        sortIndex = other.sortIndex
        optionControl = other.optionControl
    }
}
