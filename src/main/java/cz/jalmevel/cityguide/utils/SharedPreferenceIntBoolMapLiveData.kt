/*
 * LiveData over a preference that stores an Int-to-Boolean map as a JSON string, decoded by
 * TicketProfiPrefs.intBoolMapFromJson. A missing key, or any string the decoder turns into null,
 * yields defValue.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences
import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceIntBoolMapLiveData (
   prefs: SharedPreferences,
   key: String,
   defValue: Map<Int, Boolean>
) : SharedPreferenceLiveData<Map<Int, Boolean>>(prefs, key, defValue) {
   override fun getValueFromPreferences(
      key: String,
      defValue: Map<Int, Boolean>
   ): Map<Int, Boolean> = TicketProfiPrefs().intBoolMapFromJson(sharedPrefs.getString(key, null)) ?: defValue
}
