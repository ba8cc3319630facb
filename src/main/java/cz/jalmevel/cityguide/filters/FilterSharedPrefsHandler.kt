/*
 * Stores a section's selected filter values as a string set in one shared preferences file and
 * exposes them as LiveData, using the defaults when nothing is stored yet.
 */
package cz.jalmevel.cityguide.filters

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import cz.jalmevel.et_kutils.SharedPreferenceStringSetLiveData
import cz.jalmevel.et_kutils.getAppContext

open class FilterSharedPrefsHandler(
    sectionGuid: Long,
    customPostfix: String? = null,
    defaultValues: Set<String> = emptySet()
) {
    /**
     * A blank postfix counts as none. For guid 42 and postfix "map" the key is
     * "42_map_selected_options", and with no postfix it is "42_selected_options".
     */
    private val postfixWithUnderscore = customPostfix?.takeIf { it.isNotBlank() }?.plus("_") ?: ""

    private val sharedPrefs: SharedPreferences by lazy {
        getAppContext().getSharedPreferences(
            "cz.jalmevel.cityguide.FILTERS",
            Context.MODE_PRIVATE
        )
    }

    // Keys
    private val keySelectedOption: String by lazy {
        "${sectionGuid}_${postfixWithUnderscore}selected_options"
    }

    // LiveData
    val selectedLiveData: SharedPreferenceStringSetLiveData by lazy {
        SharedPreferenceStringSetLiveData(sharedPrefs, keySelectedOption, defaultValues)
    }

    /**
     * Writes to the same key the LiveData reads.
     */
    fun updateSelected(set: Set<String>) {
        sharedPrefs.edit {
            putStringSet(keySelectedOption, set)
        }
    }

}
