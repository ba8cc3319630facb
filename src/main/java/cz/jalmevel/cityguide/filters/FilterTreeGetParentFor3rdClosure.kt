package cz.jalmevel.cityguide.filters

internal object FilterTreeGetParentFor3rdClosure : Function1<Filter, Unit> {
    override fun invoke(filter: Filter) {}
}
