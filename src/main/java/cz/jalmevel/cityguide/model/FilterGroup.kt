/*
 * Wraps an optional list of OptionType9 values, null by default.
 */
package cz.jalmevel.cityguide.model

data class FilterGroup(
        var optionType9List: ArrayList<OptionType9>? = null
)
