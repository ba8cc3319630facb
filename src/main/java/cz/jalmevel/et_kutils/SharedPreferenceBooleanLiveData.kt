/*
 * Supplies getBoolean reads of the key to the SharedPreferenceLiveData base, returning defValue
 * when the key is absent.
 */
package cz.jalmevel.et_kutils

import android.content.SharedPreferences

class SharedPreferenceBooleanLiveData(
    prefs: SharedPreferences,
    key: String,
    defValue: Boolean
) : SharedPreferenceLiveData<Boolean>(prefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Boolean): Boolean {
        return sharedPrefs.getBoolean(key, defValue)
    }
}
