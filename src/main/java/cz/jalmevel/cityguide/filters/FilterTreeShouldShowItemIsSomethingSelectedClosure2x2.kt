package cz.jalmevel.cityguide.filters

internal class FilterTreeShouldShowItemIsSomethingSelectedClosure2x2(private val root: Filter) : Function0<Boolean> {
    override fun invoke() =
        root.children.any(Filter::selected) || root.children.flatMap(Filter::children).any(Filter::selected)
}
