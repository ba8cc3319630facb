package cz.jalmevel.cityguide.filters

/**
 * Hides a filter when all its children are hidden, which includes having no children.
 */
internal object FilterTreeRootsHideEmptyLevel2 : Function1<Filter, Unit> {
    override fun invoke(f: Filter) {
        f.hidden = f.children.all(Filter::hidden)
    }
}
