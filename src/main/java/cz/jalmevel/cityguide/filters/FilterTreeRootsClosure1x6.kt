package cz.jalmevel.cityguide.filters

internal object FilterTreeRootsClosure1x6 : Function2<Filter, Filter, Unit> {
    override fun invoke(first: Filter, second: Filter) {}
}
