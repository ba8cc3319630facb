package cz.jalmevel.cityguide.filters

/**
 * Single-filter callback that ignores its argument, leaving the filter unchanged.
 */
internal object FilterTreeUpdateFromValuesSetSkipLevel1 : Function1<Filter, Unit> {
    override fun invoke(filter: Filter) {}
}
