package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences
import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceIntBoolMapLiveData (
   prefs: SharedPreferences,
   key: String,
   defValue: MutableMap<Int, Boolean>
) : SharedPreferenceLiveData<MutableMap<Int, Boolean>>(prefs, key, defValue) {
   override fun getValueFromPreferences(
      key: String,
      defValue: MutableMap<Int, Boolean>
   ): MutableMap<Int, Boolean> = TicketProfiPrefs().intBoolMapFromJson(sharedPrefs.getString(key, null))
}
