/*
 * Builds a comma-separated string from the text of each filter in the given filter's active
 * subtree list; an empty list gives an empty string.
 */
package cz.jalmevel.cityguide.filters

internal object FilterTreeGetActiveFiltersStringAndRootText : Function1<Filter, CharSequence> {
    override fun invoke(f1: Filter): CharSequence =
        f1.activeFiltersForSubtree.joinToString(", ") { it.text }
}
