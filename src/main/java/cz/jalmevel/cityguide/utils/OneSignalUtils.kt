/*
 * Returns the OneSignal player id stored in the "OneSignal" preferences. Without one, it returns
 * an "X_"-prefixed RandomString(32) value that is not saved.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import cz.jalmevel.cityguide.RandomString
import cz.jalmevel.et_kutils.appContext

class OneSignalUtils {
    companion object {
        fun getId(): String {
            return appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE)
                .getString("GT_PLAYER_ID", "X_" + RandomString(32).nextString())
                ?: ("X_" + RandomString(32).nextString())
        }
    }
}
