/*
 * Extends a brief section with its items, loaded by Room like the controls.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Item
import java.io.Serializable

class SectionFull() : SectionBrief(), Serializable {
    /**
     * Room fills this with the ItemFull rows whose itemSectionID equals the section's guid.
     */
    @Relation(parentColumn = "guid", entityColumn = "itemSectionID", entity = Item::class) var items: List<ItemFull> = listOf()

    companion object {
        // Copies guid, the Section fields and the controls reference. Items stay an empty list
        // because a brief holds none.
        fun fromBrief(s: SectionBrief): SectionFull {
            val sn = SectionFull()
            sn.guid = s.guid
            sn.updateFrom(s)
            sn.controls = s.controls
            return sn
        }
    }
}
