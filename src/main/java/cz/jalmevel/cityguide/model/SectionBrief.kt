/*
 * Extends a section row with its controls, which Room loads through a relation.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Section

import java.io.Serializable

open class SectionBrief : Section(), Serializable {
    /**
     * Room fills this with the ControlFull rows whose controlSection equals this section's guid.
     */
    @Relation(parentColumn = "guid", entityColumn = "controlSection", entity = Control::class) var controls: List<ControlFull> = listOf()

    /**
     * The copy gets guid and the Section fields, but it shares the same controls list reference.
     */
    fun clone(): SectionBrief {
        val s = SectionBrief()
        s.guid = guid
        s.updateFrom(this)
        s.controls = controls
        return s
    }
}
