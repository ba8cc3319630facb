package cz.jalmevel.cityguide.filters

/**
 * Accepts one filter and ignores it, leaving the filter and all state unchanged.
 */
internal object FilterTreeGetParentFor3rdSkipLevel2 : Function1<Filter, Unit> {
    override fun invoke(filter: Filter) {}
}
