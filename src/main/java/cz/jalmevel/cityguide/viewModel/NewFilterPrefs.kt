/*
 * Stores, for each section id, the set of filter names the user has turned off. They live in one
 * private shared preferences file under the key "<sectionGuid>_unselected". setFilter reads the
 * current set, adds or removes one name and writes it back. getUnselectedFilters and
 * unSelectedFiltersLiveData read the same key, and the live data shows an empty set when nothing
 * is stored.
 */
package cz.jalmevel.cityguide.viewModel

import android.content.Context
import android.content.SharedPreferences
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.SharedPreferenceStringSetLiveData
import cz.jalmevel.et_kutils.appContext
import java.util.LinkedHashSet

class NewFilterPrefs(val sectionGuid : Long) {
    companion object {

        /**
         * Nazev souboru s nastavenim filtru
         */
        val PREFS_FILENAME = "cz.Cpzp.zdravivmobilu.NEW_FILTER";

        /**
         * Sdilene preferences aplikace
         */
        val prefs : SharedPreferences by lazy {
            appContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        }

    }

    fun setFilter(filter:String, selected:Boolean) {
        // ukladaju sa len nevybrane filtre
        val set = getUnselectedFilters()?.let{ it.toMutableSet()} ?: LinkedHashSet<String>()
        if (!selected) {
            set.add(filter)
        } else {
            set.remove(filter)
        }
        prefs.edit().putStringSet("${sectionGuid}_unselected", set).apply()
    }

    fun getUnselectedFilters(): Set<String>? {
        return prefs.getStringSet("${sectionGuid}_unselected", null);
    }

    val unSelectedFiltersLiveData: SharedPreferenceLiveData<Set<String>>
        get() = SharedPreferenceStringSetLiveData(prefs, "${sectionGuid}_unselected", emptySet())
}
