/*
 * Keeps a Calendar as epoch milliseconds, giving each read a fresh instance; -1 marks no value, so
 * a missing key with a null default reads as null.
 */
package cz.jalmevel.et_kutils

import android.content.SharedPreferences
import java.util.Calendar

class SharedPreferenceCalendarLiveData(
    prefs: SharedPreferences,
    key: String,
    defValue: Calendar?
) : SharedPreferenceLiveData<Calendar?>(prefs, key, defValue) {

    override fun getValueFromPreferences(key: String, defValue: Calendar?): Calendar? {
        val time = sharedPrefs.getLong(key, defValue?.timeInMillis?:-1L)
        if (time == -1L) {
            return null
        }
        val date = Calendar.getInstance()
        date.timeInMillis = time
        return date
    }
}
