/*
 * Stores notification state in its own private preference file: the last NotifBody as JSON, plus
 * two sets of topic names whose subscribe or unsubscribe is still pending. unsendTopics reads both
 * sets as mutable copies. addUnsendTopics and removeAllsendTopics change those copies and write
 * both back in a single edit. A live data wrapper over the response key lets observers follow
 * changes to the stored body.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.appContext

/**
 * Shortcuts for accessing shared preferences
 */
class NotificationPrefs {
    companion object {
        /** Private preferences  */
        const val NOTIFICATION_RESPONSE = "NOTIFICATION_RESPONSE"

        const val UNSEND_SUBSCRIBED_TOPICS = "UNSEND_SUBSCRIBED_TOPICS"

        const val UNSEND_UNSUBSCRIBED_TOPICS = "UNSEND_UNSUBSCRIBED_TOPICS"

        /** Access to shared preferences */
        val notificationPrefs: SharedPreferences by lazy {
            appContext.getSharedPreferences(
                "cz.jalmevel.NOTIFICATION",
                Context.MODE_PRIVATE
            )
        }

        /**
         * Set Notification json response
         */
        fun setNotificationResponse(res: cz.jalmevel.cityguide.model.NotifBody) {
            // A non-null body always goes through the converter, so the stored value is whatever
            // JSON Moshi writes for it.
            val json = NotificationConvertor().notificationResponseToJson(res)
            notificationPrefs.edit {
                putString(NOTIFICATION_RESPONSE, json)
            }
        }

        /**
         * Get Notification json response
         */
        fun getNotifivationResponse(): cz.jalmevel.cityguide.model.NotifBody? {
            // Returns null when nothing is stored, because the converter passes a null string
            // straight through.
            val json = notificationPrefs.getString(NOTIFICATION_RESPONSE, null)
            return NotificationConvertor().notificationResponseFromJson(json)
        }

        /**
         * Get Notification response as live data
         */
        fun getNotifivationResponseLiveData(): SharedPreferenceLiveData<cz.jalmevel.cityguide.model.NotifBody> {
            //initialize data
            return SharedPreferenceNotifivationReponseLiveData(notificationPrefs, NOTIFICATION_RESPONSE, cz.jalmevel.cityguide.model.NotifBody(null))
        }

        /**
         * Add  Unsend Subscribe Topics for One signal
         */
        fun addUnsendTopics(subscribedTopics: MutableSet<String>?, unsubscribedTopics: MutableSet<String>?) {
            // unsendTopics hands back copies, so the sets changed below are never the instances
            // returned by getStringSet, which SharedPreferences does not allow callers to modify.
            val currentlySavedTopics = unsendTopics
            val setSubscribedTopics = currentlySavedTopics.first
            val setUnsubscribedTopics = currentlySavedTopics.second

            // A topic ends up in at most one pending set. Example: saved subscribed {a} and
            // unsubscribed {b}; calling with subscribed {b} and unsubscribed {a} leaves subscribed
            // {b} and unsubscribed {a}. A topic passed in both arguments drops out of both sets.
            setSubscribedTopics.addAll(subscribedTopics ?: mutableSetOf())
            setSubscribedTopics.removeAll(unsubscribedTopics ?: mutableSetOf())

            setUnsubscribedTopics.addAll(unsubscribedTopics ?: mutableSetOf())
            setUnsubscribedTopics.removeAll(subscribedTopics?: mutableSetOf())

            notificationPrefs.edit {
                putStringSet(UNSEND_SUBSCRIBED_TOPICS, setSubscribedTopics)
                putStringSet(UNSEND_UNSUBSCRIBED_TOPICS, setUnsubscribedTopics)
            }
        }

        /**
         * Remove all Unsend Subscribe Topics for One signal
         */
        fun removeAllsendTopics(subscribedTopics: MutableSet<String>?, unsubscribedTopics: MutableSet<String>?) {
            val currentlySavedTopics = unsendTopics
            val setSubscribedTopics = currentlySavedTopics.first
            val setUnsubscribedTopics = currentlySavedTopics.second

            // Each set loses only the names given for it; nothing moves between the sets, and a
            // null argument leaves that set as it was.
            setSubscribedTopics.removeAll(subscribedTopics ?: mutableSetOf())
            setUnsubscribedTopics.removeAll(unsubscribedTopics?: mutableSetOf())

            notificationPrefs.edit {
                putStringSet(UNSEND_SUBSCRIBED_TOPICS, setSubscribedTopics)
                putStringSet(UNSEND_UNSUBSCRIBED_TOPICS, setUnsubscribedTopics)
            }

        }

        /**
         * Get Unsend Subscribe Topics for One signal
         */
        val unsendTopics: Pair<MutableSet<String>,MutableSet<String>> get() {
            val subscribedTopics = notificationPrefs.getStringSet(UNSEND_SUBSCRIBED_TOPICS, null)
            // A missing key gives a new empty set, so callers always receive two non-null sets
            // they can modify.
            var setSubscribedTopics = subscribedTopics?.toMutableSet() ?: mutableSetOf()
            val unsubscribedTopics = notificationPrefs.getStringSet(UNSEND_UNSUBSCRIBED_TOPICS, null)
            var setUnsubscribedTopics = unsubscribedTopics?.toMutableSet() ?: mutableSetOf()
            return Pair(setSubscribedTopics,setUnsubscribedTopics)

        }
    }
}
