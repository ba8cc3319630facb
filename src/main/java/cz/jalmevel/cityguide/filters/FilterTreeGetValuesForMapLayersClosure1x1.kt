package cz.jalmevel.cityguide.filters

internal object FilterTreeGetValuesForMapLayersClosure1x1 : Function1<Filter, Unit> {
    override fun invoke(filter: Filter) {}
}
