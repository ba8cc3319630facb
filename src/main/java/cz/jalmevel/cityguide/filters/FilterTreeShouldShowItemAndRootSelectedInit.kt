package cz.jalmevel.cityguide.filters

/**
 * Reports whether any child or grandchild of the root is selected; the root's own flag is never
 * checked.
 */
internal class FilterTreeShouldShowItemAndRootSelectedInit(private val root: Filter) : Function0<Boolean> {
    override fun invoke() =
        root.children.any(Filter::selected) || root.children.flatMap(Filter::children).any(Filter::selected)
}
