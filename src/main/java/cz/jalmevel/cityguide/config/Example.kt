/*
 * Pairs an integer id with a text string and has no further behavior.
 */
package cz.jalmevel.cityguide.config

data class Example(
    val id: Int,
    val text: String
)
