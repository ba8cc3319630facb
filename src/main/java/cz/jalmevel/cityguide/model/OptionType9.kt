/*
 * A Filter variant carrying a numeric guid and an optional url.
 */
package cz.jalmevel.cityguide.model

data class OptionType9(
    val guid: Long,
    val url: String? = null
) : Filter()
