package cz.jalmevel.cityguide.filters

/**
 * Maps a child filter's value to selected if either it or the passed parent is selected.
 */
internal class FilterTreeGetValuesForMapLayersPutLevel3(private val values: MutableMap<String, Boolean>) : Function2<Filter, Filter, Unit> {
    override fun invoke(third: Filter, parent: Filter) {
        // For example, an unselected child under a selected parent is stored as true.
        values.put(third.value, third.selected || parent.selected)
    }
}
