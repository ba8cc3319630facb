/*
 * A Filter function whose invoke does nothing and returns Unit.
 */
package cz.jalmevel.cityguide.filters

internal object FilterTreeGetValuesForMapLayersSkipLevel1 : Function1<Filter, Unit> {
    override fun invoke(filter: Filter) {}
}
