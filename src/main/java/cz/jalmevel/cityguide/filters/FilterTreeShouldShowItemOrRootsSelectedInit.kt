package cz.jalmevel.cityguide.filters

/**
 * Reports whether any child or grandchild of the given roots is selected; the roots' own flags are
 * not checked, and an empty list gives false.
 */
internal class FilterTreeShouldShowItemOrRootsSelectedInit(private val roots: List<Filter>) : Function0<Boolean> {
    override fun invoke() =
        roots.flatMap(Filter::children).any(Filter::selected) || roots.flatMap(Filter::children)
            .flatMap(Filter::children).any(Filter::selected)
}
