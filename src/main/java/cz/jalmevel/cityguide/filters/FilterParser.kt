/*
 * Turns a flat list of Option records into a tree of Filter objects, and derives value sets from
 * that tree. parse sorts the options and walks them once. It keeps the latest first- and
 * second-level filters as parents for the options that follow, and toFilter converts each single
 * option. The set helpers re-run parse on a ControlFull's options and read the lower levels.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.preparator.Option

object FilterParser {
    private fun toFilter(option: Option): Filter {
        // A blank name falls back to the option value. If both are missing, FilterHelper.err is
        // given "?" and a message.
        val name = if (!option.name.isNullOrBlank()) {
            option.name!!
        } else {
            option.value ?: FilterHelper.err("?", "No option name and value")
        }

        val value = option.value ?: FilterHelper.err("?", "No option value")

        val icon = option.iconUrl?.let { url -> Icon(url = url) }

        // Only "and", in any case, selects AND. A null or any other predicate gives OR.
        val filterType = when (option.iosPredicate?.toLowerCase(LOCALE)) {
            "or" -> FilterType.OR
            "and" -> FilterType.AND
            else -> FilterType.OR
        }

        val filterLevel = when (option.type) {
            OptionType.FIRST_LEVEL_FILTER.value -> FilterLevel.FIRST
            OptionType.SECOND_LEVEL_FILTER.value -> FilterLevel.SECOND
            OptionType.MAPBOX_STYLE_URL.value -> FilterLevel.SECOND
            OptionType.THIRD_LEVEL_FILTER.value -> FilterLevel.THIRD
            else -> FilterHelper.err(FilterLevel.THIRD, "Invalid OptionType")
        }
        return Filter(name, value, icon, filterType, filterLevel)
    }

    fun parse(options: List<Option>): List<Filter> {
        val filters = mutableListOf<Filter>()
        var parent1: Filter? = null
        var parent2: Filter? = null

        // Parents are tracked by position, so a child must follow its parent in sortIndex order.
        // For example, types first, second, third, first give two roots, and the first root holds
        // one second-level child with one third-level child.
        for (option in options.sortedBy { it.sortIndex }) {
            if (option.type == OptionType.FIRST_LEVEL_FILTER.value) {
                if (parent1 != null) {
                    filters.add(parent1)
                }

                parent1 = toFilter(option)
            } else if (option.type == OptionType.SECOND_LEVEL_FILTER.value) {
                parent2 = toFilter(option)
                // Without a current first-level parent, the second-level filter is attached
                // nowhere.
                parent1?.children?.add(parent2)
            } else if (option.type == OptionType.THIRD_LEVEL_FILTER.value) {
                parent2?.children?.add(
                    toFilter(option)
                )
            } else if (option.type == OptionType.MAPBOX_STYLE_URL.value) {
                // A mapbox style with no earlier first-level filter gets a synthetic root of type
                // NONE, and later options attach under it.
                if (parent1 == null) {
                    parent1 = Filter(
                        text = "Root Mapbox Style",
                        value = "mapboxStyle",
                        icon = null,
                        type = FilterType.NONE,
                        level = FilterLevel.FIRST
                    )
                }
                parent1.children.add(
                    toFilter(option)
                )
            }
        }

        // The last root is added here, because roots are otherwise only added when the next one
        // starts.
        if (parent1 != null && filters.contains(parent1).not()) {
            filters.add(parent1)
        }

        return filters
    }

    /** This returns a flat set of all default filters from level 2 and 3. */
    fun allAsDefaults2And3(control: ControlFull, lowercase: Boolean = false): Set<String> {
        val grouped = parse(control.options)
        val list23 = grouped.flatMap { it.children }
        val set2 = list23.map { if (lowercase) it.valueLowerCase else it.value }
        val set3 = list23.flatMap { it.children }
            .map { if (lowercase) it.valueLowerCase else it.value }
        return (set2 + set3).toSet()
    }

    fun last2(control: ControlFull, lowercase: Boolean = false): Set<String> {
        val grouped = parse(control.options)
        val list23 = grouped.flatMap { it.children }
        val set2 = list23.map { if (lowercase) it.valueLowerCase else it.value }
        // Keeps only the value of the last second-level filter in sorted order. If there are none,
        // the set is empty.
        return setOfNotNull(set2.lastOrNull())
    }
}
