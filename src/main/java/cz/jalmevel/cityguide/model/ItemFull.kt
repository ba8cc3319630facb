package cz.jalmevel.cityguide.model

import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.utils.EditorItem
import java.io.Serializable

class ItemFull : Item(), Serializable {
    var distance: Float? = null
    var originaEditorItem: EditorItem? = null
    var parentSectionBrief: SectionBrief? = null

    var attributes: List<Attribute> = emptyList()
    var dates: List<Date> = emptyList()
    var contacts: List<Contact> = emptyList()

}
