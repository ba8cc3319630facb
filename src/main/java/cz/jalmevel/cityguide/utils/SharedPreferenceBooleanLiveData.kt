/*
 * LiveData over one boolean preference key, supplying the boolean read for
 * SharedPreferenceLiveData; getBoolean returns defValue when the key is absent.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences
import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceBooleanLiveData(
   prefs: SharedPreferences,
   key: String,
   defValue: Boolean
) : SharedPreferenceLiveData<Boolean>(prefs, key, defValue) {
   override fun getValueFromPreferences(
      key: String,
      defValue: Boolean
   ): Boolean = sharedPrefs.getBoolean(key, defValue)
}
