/*
 * Immutable error message with an optional title and an optional subtitle.
 */
package cz.jalmevel.cityguide.viewModel

data class MPError(val title: String?, val subtitle: String?)
