/*
 * Holds the entity lists read from one XML root and builds one ItemFull per parsed item, giving it
 * only the attribute entries whose attributeItem equals that item's guid.
 */
package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Xml
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_importer.data.model.Content

data class Entities(
        @Element var content: Content? = null,
        @Element var section: List<Section>? = null,
        @Element var item: List<Item>? = null,
        @Element var attribute: List<Attribute>? = null,
        @Element var control: List<Control>? = null,
        @Element var option: List<Option>? = null,
        @Element var date: List<Date>? = null,
        @Element var contact: List<Contact>? = null,
        @Element var contactCard: List<ContactCard>? = null
) {
    fun extractItemsFull(): List<ItemFull>? {
        // Returns null rather than an empty list when no item elements were read.
        return item?.map { itemSrc ->
            ItemFull().apply {
                guid = itemSrc.guid
                updateFrom(itemSrc)
                // A null attribute list, or one with no match, gives the item an empty list, never
                // null.
                attributes = attribute?.filter { attributeSrc -> attributeSrc.attributeItem == itemSrc.guid } ?: listOf()
            }
        }
    }
}
