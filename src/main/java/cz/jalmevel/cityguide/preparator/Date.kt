/*
 * Room entity and TikXml element for a start/end time pair. Because this class is itself named
 * Date, its time fields spell out java.util.Date so they do not resolve to this class. updateFrom
 * copies the three non-key fields and keeps guid.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.et_importer.data.model.IUpdatable
import java.io.Serializable

/**
 * Termín konání položky z importu
 */
@Entity(tableName = "date")
@Xml(name = "Date")
open class Date(
    @PrimaryKey
    @Attribute
    var guid: Long = 0,
    @Attribute
    var startDate: java.util.Date? = null,
    @Attribute
    var endDate: java.util.Date? = null,
    @Attribute
    var dateItem: Long? = null
) : IUpdatable<Date>, Serializable {

    /**
     * guid pairs an incoming Date with the stored one.
     */
    override val updatableGuid: Long
        get() = guid

    override fun updateFrom(other: Date) {
        startDate = other.startDate
        endDate = other.endDate
        dateItem = other.dateItem
    }
}
