/*
 * An entry in a sortable list. It wraps a section, an item, or a section with nested entries, and
 * keeps its parent section.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull

class ListItem(
    val sortIndex: Int,
    val section: SectionFull? = null,
    val parentSection: SectionFull?,
    val item: ItemFull? = null,
    val subListItems: List<ListItem>? = null
){
    /**
     * These constructors take sortIndex from the wrapped section or item. A null value becomes
     * Int.MAX_VALUE, the largest possible index.
     */
    constructor(section: SectionFull, parentSection: SectionFull?) : this(section.sortIndex ?: Int.MAX_VALUE, section, parentSection)
    constructor(item: ItemFull, parentSection: SectionFull?) : this(item.sortIndex ?: Int.MAX_VALUE, null, parentSection, item)
    constructor(section: SectionFull, subListItems: List<ListItem>?, parentSection: SectionFull?) : this(section.sortIndex ?: Int.MAX_VALUE, section, parentSection, null, subListItems)
}
