package cz.jalmevel.cityguide.filters

internal object FilterTreeRootsClosure1x2 : Function1<Filter, Unit> {
    override fun invoke(filter: Filter) {}
}
