/*
 * Holds the mutable options for building a filter tree. The companion offers two shared presets,
 * and each one changes only a postfix and one checking flag from the defaults.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor

class FilterTreeSettings {

    companion object {

        /**
         * Each preset is one shared instance with var fields, so a change made through one caller
         * is seen by every caller.
         */
        val mapboxLayer = FilterTreeSettings().apply {
            customPostfix = ControlType.MAPBOX_STYLE_CHANGE.toString()
			allCheckedByDefault = true
        }

        val mapboxStyle = FilterTreeSettings().apply {
            customPostfix = ControlType.MAPBOX_LAYER_FILTER.toString()
			exactlyOneCheckedLast = true
        }
    }

    var savePreferences = true
	var ignoreNotUsed = false
    var allCheckedByDefault = false
	var exactlyOneCheckedLast = false
	var showAllWhenNoFilter = true
    var customPostfix: String? = null
    var primaryColor = appContext.getThemeColor(R.attr.defaultSectionColor)
    var defaultValues : Set<String> = emptySet()
    var sortBy = FilterSort.SORT_INDEX
}
