/*
 * Serves NotifBody values from one preferences key, parsing the JSON with NotificationConvertor
 * and falling back to the given default when parsing gives null.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences
import cz.jalmevel.cityguide.model.NotifBody
import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceNotifivationReponseLiveData(
   prefs: SharedPreferences,
   key: String,
   defValue: NotifBody
) : SharedPreferenceLiveData<NotifBody>(prefs, key, defValue) {
   override fun getValueFromPreferences(
      key: String,
      defValue: NotifBody
   ): NotifBody = NotificationConvertor().notificationResponseFromJson(sharedPrefs.getString(key, null)) ?: defValue
}
