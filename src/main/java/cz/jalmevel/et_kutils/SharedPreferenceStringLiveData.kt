/*
 * Supplies getString reads of the key to the SharedPreferenceLiveData base; a missing key gives
 * defValue, which may be null.
 */
package cz.jalmevel.et_kutils

import android.content.SharedPreferences

class SharedPreferenceStringLiveData(
    prefs: SharedPreferences,
    key: String,
    defValue: String?
) : SharedPreferenceLiveData<String?>(prefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: String?): String? {
        return sharedPrefs.getString(key, defValue)
    }
}
