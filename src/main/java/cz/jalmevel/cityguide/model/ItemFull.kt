/*
 * Extends Item with lists that Room fills through @Relation: attributes, dates and contacts, each
 * matched by the item's guid against a column on the child row. The @Ignore fields are neither
 * stored nor loaded by Room and are set only in memory.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Ignore
import androidx.room.Relation
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.utils.EditorItem
import java.io.Serializable

class ItemFull : Item(), Serializable {
    @Ignore var distance: Float? = null
    @Ignore var originaEditorItem: EditorItem? = null
    @Ignore var parentSectionBrief: SectionBrief? = null

    /**
     * Room fills these only when a query returns ItemFull; otherwise they keep the empty default.
     */
    @Relation(parentColumn = "guid", entityColumn = "attributeItem") var attributes: List<Attribute> = emptyList()
    @Relation(parentColumn = "guid", entityColumn = "dateItem") var dates: List<Date> = emptyList()
    @Relation(parentColumn = "guid", entityColumn = "contactItem") var contacts: List<Contact> = emptyList()

}
