/*
 * Reads a string set for the SharedPreferenceLiveData base; the elvis turns a null platform result
 * into an empty set.
 */
package cz.jalmevel.et_kutils

import android.content.SharedPreferences

class SharedPreferenceStringSetLiveData(
    prefs: SharedPreferences,
    key: String,
    defValue: Set<String>
) : SharedPreferenceLiveData<Set<String>>(prefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Set<String>): Set<String> {
        return sharedPrefs.getStringSet(key, defValue)?: emptySet()
    }
}
