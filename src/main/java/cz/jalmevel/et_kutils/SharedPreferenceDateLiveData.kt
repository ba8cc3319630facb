/*
 * Stores a Date as epoch milliseconds with -1 as the empty marker; a missing key with a null
 * default, or a stored -1, reads as null.
 */
package cz.jalmevel.et_kutils

import android.content.SharedPreferences
import java.util.Date

class SharedPreferenceDateLiveData(
    prefs: SharedPreferences,
    key: String,
    defValue: Date?
) : SharedPreferenceLiveData<Date?>(prefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Date?): Date? {
        val time = sharedPrefs.getLong(key, defValue?.time?:-1L)
        if (time == -1L) {
            return null
        }
        return Date(time)
    }
}
