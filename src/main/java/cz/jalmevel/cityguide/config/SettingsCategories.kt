/*
 * Wraps an ordered list of string keys paired with values of any type.
 */
package cz.jalmevel.cityguide.config

import kotlin.Pair

data class SettingsCategories(val map:List<Pair<String, Any>>)
