/*
 * Supplies getInt reads of the key to the SharedPreferenceLiveData base, with defValue for a
 * missing key.
 */
package cz.jalmevel.et_kutils

import android.content.SharedPreferences

class SharedPreferenceIntLiveData(
    prefs: SharedPreferences,
    key: String,
    defValue: Int
) : SharedPreferenceLiveData<Int>(prefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Int): Int {
        return sharedPrefs.getInt(key, defValue)
    }
}
