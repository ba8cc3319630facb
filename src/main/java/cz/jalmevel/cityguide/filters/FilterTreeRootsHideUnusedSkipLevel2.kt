package cz.jalmevel.cityguide.filters

/**
 * Accepts a filter and does nothing, so this step is skipped.
 */
internal object FilterTreeRootsHideUnusedSkipLevel2 : Function1<Filter, Unit> {
    override fun invoke(filter: Filter) {}
}
