/*
 * A Filter is a node in a tree of options, with mutable selected and hidden flags on each node;
 * deepCopy clones the whole subtree.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.Icon

import kotlin.random.Random

data class Filter(
        val text: String,
        val value: String,
        val icon: Icon?,
        val type: FilterType,
        val level: FilterLevel,
        val children: MutableList<Filter> = mutableListOf(),
        var selected: Boolean = false,
        var hidden: Boolean = false
) {

    val valueLowerCase = value.toLowerCase(LOCALE)
    /**
     * The random suffix gives each instance its own widgetId, so a deepCopy gets a new id; the id
     * is not part of data-class equality.
     */
    val widgetId = "${level.order}_${valueLowerCase}_${Random.nextInt()}"

    fun deepCopy(): Filter {
        return Filter(
                text = this.text,
                value = this.value,
                icon = this.icon?.let { Icon(it.url) },
                type = this.type,
                level = this.level,
                children = this.children.map { it.deepCopy() }.toMutableList(),
                selected = this.selected,
                hidden = this.hidden,
        )
    }

    //Returns list of _selected subfilters_  in a given subtree
    val activeFiltersForSubtree: List<Filter> get() {
        // Looks only two levels down. A visible selected child is taken as it is; otherwise its
        // visible selected children are taken. For example, unselected child A with selected child
        // B yields [B].
        val result = mutableListOf<Filter>()
        children.forEach {
            if (!it.hidden) {
                if (it.selected) {
                    result.add(it)
                } else {
                    result.addAll(it.children.filter { !it.hidden && it.selected })
                }
            }
        }
        return result
    }

}
