package cz.jalmevel.cityguide.filters

/**
 * Puts each received filter's selected flag into the shared map under its value; a repeated value
 * overwrites the earlier entry.
 */
internal class FilterTreeGetValuesForMapLayersPutLevel2(private val values: MutableMap<String, Boolean>) : Function1<Filter, Unit> {
    override fun invoke(second: Filter) {
        values.put(second.value, second.selected)
    }
}
