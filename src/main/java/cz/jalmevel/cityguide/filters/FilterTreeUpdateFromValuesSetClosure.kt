package cz.jalmevel.cityguide.filters

internal object FilterTreeUpdateFromValuesSetClosure : Function1<Filter, Unit> {
    override fun invoke(filter: Filter) {}
}
