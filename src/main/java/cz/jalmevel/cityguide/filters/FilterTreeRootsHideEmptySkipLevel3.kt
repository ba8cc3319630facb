package cz.jalmevel.cityguide.filters

/**
 * Two-filter callback that ignores both arguments and changes nothing.
 */
internal object FilterTreeRootsHideEmptySkipLevel3 : Function2<Filter, Filter, Unit> {
    override fun invoke(first: Filter, second: Filter) {}
}
