/*
 * Open base class with three flags; news defaults to true, the others to false.
 */
package cz.jalmevel.cityguide.model

open class Filter(val selected: Boolean = false, val seen: Boolean = false, val news: Boolean = true)
