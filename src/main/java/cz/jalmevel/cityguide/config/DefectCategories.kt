/*
 * A wrapper around a list of DefectCategory.
 */
package cz.jalmevel.cityguide.config

data class DefectCategories(val list: List<DefectCategory>)
