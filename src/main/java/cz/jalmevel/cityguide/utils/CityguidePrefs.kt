/*
 * Keeps the app's persistent settings and state in one private SharedPreferences file whose name
 * is the package name plus ".cityguide". Members are grouped by feature: display style, item and
 * favourite state, surveys, notifications and tokens, user login data, mpla data, resident cards,
 * reservations, event filters and launch state. Simple values go into typed preference entries and
 * id collections into string sets. Structured values become JSON strings through TypeConvertors or
 * a card-specific Moshi adapter. Every write runs through the KTX edit block, which applies
 * asynchronously, and every read-modify-write helper re-reads the stored value first, so only the
 * preferences and adapters are cached.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.CardRes
import cz.jalmevel.cityguide.model.CardsRes
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.preparator.MyDateAdapter
import cz.jalmevel.cityguide.preparator.SMSRegistrationResp
import cz.jalmevel.cityguide.preparator.UserInfo
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.appContext
import java.util.Date
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.TimeUnit

/**
 * Shortcuts for accessing shared preferences
 */
class CityguidePrefs {
    /**
     * Everything lives in the companion, so callers use CityguidePrefs members without an
     * instance. The key constants below are the names saved in the file, so renaming one strands
     * the values already stored under the old name.
     */
    companion object {
        /** Private preferences  */
        private const val USE_BW_STYLE = "USE_BW_STYLE"

        private const val FAVORITE_ITEMS = "FAVORITE_ITEMS"

        private const val OPENED_ITEMS = "OPENED_ITEMS"

        /**
         * The survey guid is appended, e.g. guid 42 is stored under SURVEY_42, as one JSON map per
         * survey.
         */
        private const val SURVEY_PREFIX = "SURVEY_"

        private const val SENDED_SURVEYS = "SENDED_SURVEYS"

        private const val OPENED_GEOLOCATION_SURVEYS = "OPENED_GEOLOCATION_SURVEYS"

        /**
         * The section guid is appended, so each section keeps its own timestamp.
         */
        private const val ITEM_COUNT_SHOW_DATE_PREFIX = "ITEM_COUNT_SHOW_DATE_"

        private const val LAST_MESSAGE_RELEASE_DATE = "LAST_MESSAGE_RELEASE_DATE"

        private const val NOTIFICATIONS_SHOWN = "NOTIFICATIONS_SHOWN"

        private const val LOCALIZED_NOTIF = "LOCALIZED_NOTIF"

        private const val NEW_EVENTS_FILTER = "NEW_EVENTS_FILTER"

        private const val TEST_XML_URLS = "TEST_XML_URLS"

        private const val DASHBOARD_MAP = "DASHBOARD_MAP"

        private const val INSTANCE_ID_TOKEN = "INSTANCE_ID_TOKEN"

        private const val SYNC_INSTANCE_ID_TOKEN = "SYNC_INSTANCE_ID_TOKEN"

        private const val INSTANCE_NAME = "INSTANCE_NAME"

        private const val EID_TOKEN = "EID_TOKEN"

        private const val FIREBASE_AUTH_TOKEN = "FIREBASE_AUTH_TOKEN"

        private const val USER_INFO = "USER_INFO"

        private const val SMS_USER = "SMS_USER"

        private const val SMS_CODE = "SMS_CODE"

        private const val PIN = "PIN"

        private const val LAST_AUTHORIZATION = "LAST_AUTHORIZATION"

        private const val MPLA_RZ = "MPLA_RZ"

        private const val MPLA_CARD = "MPLA_CARD"

        private const val MPLA_HANDLE_ID = "MPLA_HANDLE_ID"

        private const val CARDS = "CARDS"

        /**
         * Used as the key of the id set and also, with a card id appended, as the key of each
         * card's JSON.
         */
        private const val DETAIL_CARDS = "DETAIL_CARDS"

        private const val RESERVATION_ORGANIZATION_ID = "RESERVATION_ORGANIZATION_ID"

        private const val RESERVATION_ORGANIZATION_NAME = "RESERVATION_ORGANIZATION_NAME"

        private const val TUTORIAL_SHOWN = "TUTORIAL_SHOWN"

        private const val RATIONALE_DIALOG_CANCELED = "RATIONALE_DIALOG_CANCELED"

        private const val LAST_VERSION = "LAST_VERSION"

        private const val LAST_LAUNCHED = "LAST_LAUNCHED"

        private const val LAST_PLANNED_UPDATE = "LAST_PLANNED_UPDATE"

        /** How long a PIN authorization stays valid */
        private val AUTHORIZATION_VALIDITY_MS = TimeUnit.MINUTES.toMillis(5)

        /** Access to shared preferences */
        val prefs: SharedPreferences by lazy {
            // Built on first access from appContext, so appContext must be ready before any member
            // here is read.
            appContext.getSharedPreferences(
                appContext.packageName + ".cityguide",
                Context.MODE_PRIVATE
            )
        }

        /**
         * Copies the stored set into a new mutable set, because the instance returned by
         * getStringSet must not be changed in place; callers edit the copy and write it back. A
         * missing key gives an empty set.
         */
        private fun getStringSet(key: String): MutableSet<String> =
            prefs.getStringSet(key, null)?.toMutableSet() ?: mutableSetOf()

        /**
         * Reads, adds and writes back; adding a value that is already present leaves the set the
         * same but still rewrites the key.
         */
        private fun addToStringSet(key: String, value: String) {
            val set = getStringSet(key)
            set.add(value)
            prefs.edit {
                putStringSet(key, set)
            }
        }

        // region style

        /**
         * Black and white style of the app
         */
        var useBWStyle: Boolean
            get() = prefs.getBoolean(USE_BW_STYLE, false)
            set(useBWStyle) {
                prefs.edit {
                    putBoolean(USE_BW_STYLE, useBWStyle)
                }
            }

        /**
         * Saved order of the dashboard tiles (section guid -> position)
         */
        fun loadDashboardMap(): Map<Long, Int> {
            // When the converter gives null, for example because nothing is stored yet, the result
            // is an empty map, meaning no saved order.
            return TypeConvertors().dashboardMapFromJson(prefs.getString(DASHBOARD_MAP, null)) ?: mapOf()
        }

        fun saveDashboardMap(map: Map<Long, Int>) {
            // Overwrites the whole stored map, so pass every tile's position and not only the ones
            // that changed.
            val json = TypeConvertors().dashboardMapToJson(map)
            prefs.edit {
                putString(DASHBOARD_MAP, json)
            }
        }

        // endregion

        // region items

        /**
         * Guids of favorite items
         */
        val favoriteItems: Set<Long>
            get() = getStringSet(FAVORITE_ITEMS).mapNotNull { it.toLongOrNull() }.toSet()

        fun addFavoriteItem(guid: Long) {
            addToStringSet(FAVORITE_ITEMS, guid.toString())
        }

        /**
         * Removing a guid that isn't stored still writes the unchanged set back.
         */
        fun removeFavoriteItem(guid: Long) {
            val set = getStringSet(FAVORITE_ITEMS)
            set.remove(guid.toString())
            prefs.edit {
                putStringSet(FAVORITE_ITEMS, set)
            }
        }

        /**
         * Marks item as opened (read)
         */
        fun itemOpened(guid: Long) {
            // Opened marks are only ever added; no member of this class removes them.
            addToStringSet(OPENED_ITEMS, guid.toString())
        }

        /**
         * A null guid counts as not opened.
         */
        fun isItemOpened(guid: Long?): Boolean {
            if (guid == null) return false
            return getStringSet(OPENED_ITEMS).contains(guid.toString())
        }

        /**
         * Date when the item count of a section was shown for the last time
         */
        fun getItemCountShowDate(sectionGuid: Long): Date {
            // The default is 0, so a section never shown gives the epoch date, which is older than
            // any real timestamp.
            return Date(prefs.getLong(ITEM_COUNT_SHOW_DATE_PREFIX + sectionGuid, 0))
        }

        fun setItemCountShowDate(sectionGuid: Long) {
            prefs.edit {
                putLong(ITEM_COUNT_SHOW_DATE_PREFIX + sectionGuid, Date().time)
            }
        }

        /**
         * Release date of the newest message known before the last import (newer ones are new)
         */
        val lastMessageReleaseDate: Date
            get() = Date(prefs.getLong(LAST_MESSAGE_RELEASE_DATE, Date().time))

        /**
         * Null removes the key, after which lastMessageReleaseDate returns the time of each read
         * instead of a stored value.
         */
        fun saveLastMessageReleaseDate(date: Date?) {
            prefs.edit {
                if (date == null) remove(LAST_MESSAGE_RELEASE_DATE) else putLong(LAST_MESSAGE_RELEASE_DATE, date.time)
            }
        }

        // endregion

        // region surveys

        /**
         * Answers of the survey (question -> answer)
         */
        fun getSurveyForGuid(guid: Long): TreeMap<String, String>? {
            // The map is parsed anew on every call, so changing it does nothing until it is
            // written through addSurvayForGuid.
            return TypeConvertors().mapSSFromJson(prefs.getString(SURVEY_PREFIX + guid, null))
        }

        /**
         * Adds or replaces one answer: an earlier answer to the same question is overwritten, and
         * the whole map is saved again as JSON.
         */
        fun addSurvayForGuid(guid: Long, question: String, answer: String) {
            val survey = getSurveyForGuid(guid) ?: TreeMap()
            survey[question] = answer
            val json = TypeConvertors().mapSSToJson(survey)
            prefs.edit {
                putString(SURVEY_PREFIX + guid, json)
            }
        }

        fun addSendedSurvayForGuid(guid: Long) {
            addToStringSet(SENDED_SURVEYS, guid.toString())
        }

        fun isSurveySent(guid: Long): Boolean {
            return getStringSet(SENDED_SURVEYS).contains(guid.toString())
        }

        /**
         * Ids of geolocated surveys already unlocked on place
         */
        fun getOpenedGeolocationSurvey(): Set<String> {
            return getStringSet(OPENED_GEOLOCATION_SURVEYS)
        }

        // endregion

        // region notifications

        /**
         * When was geofence notification for the item shown
         */
        fun getNotificationShown(guid: Long): GeonotifTime? {
            // lastOrNull picks the latest entry. addNotificationShown keeps at most one entry per
            // guid, so normally there is exactly one match or none.
            return getNotificationsShown().lastOrNull { it.guid == guid }
        }

        fun addNotificationShown(guid: Long) {
            // Drops any earlier record of this guid, then appends the new time, e.g.
            // [(1,t1),(2,t2)] plus guid 1 at t3 becomes [(2,t2),(1,t3)].
            val list = getNotificationsShown().filter { it.guid != guid }.toMutableList()
            list.add(GeonotifTime(guid, Date().time))
            val json = TypeConvertors().geonotifTimeToJson(list)
            prefs.edit {
                putString(NOTIFICATIONS_SHOWN, json)
            }
        }

        private fun getNotificationsShown(): List<GeonotifTime> {
            // A null result from the converter becomes an empty list, so callers never handle
            // null.
            return TypeConvertors().geonotifTimeFromJson(prefs.getString(NOTIFICATIONS_SHOWN, null)) ?: listOf()
        }

        /**
         * Selected locations of localized notifications
         */
        var localizedNotif: Set<String>
            get() = getStringSet(LOCALIZED_NOTIF)
            set(localizedNotif) {
                // Replaces the stored set with the given one, so pass the full selection.
                prefs.edit {
                    putStringSet(LOCALIZED_NOTIF, localizedNotif)
                }
            }

        /**
         * Firebase messaging token
         */
        fun getInstanceIdToken(): String? = prefs.getString(INSTANCE_ID_TOKEN, null)

        /**
         * Passing null to putString removes the entry, so a null token clears it.
         */
        fun setInstanceIdToken(token: String?) {
            prefs.edit {
                putString(INSTANCE_ID_TOKEN, token)
            }
        }

        /**
         * Instance id, the part of the messaging token before ':'
         */
        val instanceIdFromToken: String?
            get() = getInstanceIdToken()?.substringBefore(":")

        /**
         * Messaging token last sent to the server
         */
        var syncInstanceIdToken: String?
            get() = prefs.getString(SYNC_INSTANCE_ID_TOKEN, null)
            set(syncInstanceIdToken) {
                prefs.edit {
                    putString(SYNC_INSTANCE_ID_TOKEN, syncInstanceIdToken)
                }
            }

        /**
         * Name of the device
         */
        var instanceName: String?
            get() = prefs.getString(INSTANCE_NAME, null)
            set(instanceName) {
                prefs.edit {
                    putString(INSTANCE_NAME, instanceName)
                }
            }

        /**
         * Device id given by the notification server
         */
        var eIdToken: String?
            get() = prefs.getString(EID_TOKEN, null)
            set(eIdToken) {
                prefs.edit {
                    putString(EID_TOKEN, eIdToken)
                }
            }

        // endregion

        // region users

        var firebaseAuthToken: String?
            get() = prefs.getString(FIREBASE_AUTH_TOKEN, null)
            set(firebaseAuthToken) {
                prefs.edit {
                    putString(FIREBASE_AUTH_TOKEN, firebaseAuthToken)
                }
            }

        /**
         * Stored as TypeConvertors JSON and parsed again on each read, so the returned object is
         * never shared with storage.
         */
        var userInfo: UserInfo?
            get() = TypeConvertors().userInfoFromJson(prefs.getString(USER_INFO, null))
            set(userInfo) {
                val json = TypeConvertors().userInfoToJson(userInfo)
                prefs.edit {
                    putString(USER_INFO, json)
                }
            }

        /**
         * User registered for SMS notifications
         */
        var userForSMS: SMSRegistrationResp.User?
            get() = TypeConvertors().sMSUserFromJson(prefs.getString(SMS_USER, null))
            set(userForSMS) {
                val json = TypeConvertors().sMSUserToJson(userForSMS)
                prefs.edit {
                    putString(SMS_USER, json)
                }
            }

        var SMSCode: String?
            get() = prefs.getString(SMS_CODE, null)
            set(SMSCode) {
                prefs.edit {
                    putString(SMS_CODE, SMSCode)
                }
            }

        /**
         * Hash of the PIN
         */
        var pin: String?
            get() = prefs.getString(PIN, null)
            set(pin) {
                prefs.edit {
                    putString(PIN, pin)
                }
            }

        /**
         * A stored value of 0 or less reads as null, so the default of 0 means no authorization
         * has been recorded.
         */
        var lastAuthorization: Date?
            get() = prefs.getLong(LAST_AUTHORIZATION, 0).takeIf { it > 0 }?.let { Date(it) }
            set(lastAuthorization) {
                prefs.edit {
                    // Null removes the key, which makes isAuthorized return false.
                    if (lastAuthorization == null) remove(LAST_AUTHORIZATION) else putLong(LAST_AUTHORIZATION, lastAuthorization.time)
                }
            }

        /**
         * PIN was entered recently
         */
        fun isAuthorized(): Boolean {
            // Valid while strictly less than AUTHORIZATION_VALIDITY_MS has passed: for a stored
            // time t, a check at t + 299999 ms passes and one at t + 300000 ms fails. A stored
            // time in the future gives a negative difference and passes too.
            val last = lastAuthorization ?: return false
            return Date().time - last.time < AUTHORIZATION_VALIDITY_MS
        }

        // endregion

        // region mpla

        /**
         * Registration plate (RZ)
         */
        var mplaRz: String?
            get() = prefs.getString(MPLA_RZ, null)
            set(mplaRz) {
                prefs.edit {
                    putString(MPLA_RZ, mplaRz)
                }
            }

        var mplaCard: MplaCard?
            get() = TypeConvertors().mplaCardFromJson(prefs.getString(MPLA_CARD, null))
            set(mplaCard) {
                val json = TypeConvertors().mplaCardToJson(mplaCard)
                prefs.edit {
                    putString(MPLA_CARD, json)
                }
            }

        var mplaHandleId: String?
            get() = prefs.getString(MPLA_HANDLE_ID, null)
            set(mplaHandleId) {
                prefs.edit {
                    putString(MPLA_HANDLE_ID, mplaHandleId)
                }
            }

        // endregion

        // region cards

        private val cardsMoshi by lazy { TypeConvertors().moshi.newBuilder().add(Date::class.java, MyDateAdapter().nullSafe()).build() }

        /**
         * Both card adapters come from cardsMoshi, which adds MyDateAdapter for Date fields, so
         * card JSON written here has to be read back with these adapters.
         */
        private val cardsAdapter by lazy { cardsMoshi.adapter(CardsRes::class.java) }

        private val cardAdapter by lazy { cardsMoshi.adapter(CardRes::class.java) }

        /**
         * Null input gives null, and any exception while parsing, such as malformed JSON, also
         * gives null instead of propagating.
         */
        private fun cardsFromJson(json: String?): CardsRes? =
            json?.let { try { cardsAdapter.fromJson(it) } catch (e: Exception) { null } }

        /**
         * Used by the detailCards getter, which skips any id whose JSON is missing or unreadable
         * instead of failing the whole map.
         */
        private fun detailCardFromJson(json: String?): CardRes? =
            json?.let { try { cardAdapter.fromJson(it) } catch (e: Exception) { null } }

        /**
         * Resident cards
         */
        var cards: CardsRes?
            get() = cardsFromJson(prefs.getString(CARDS, null))
            set(cards) {
                // A null value stores null, which removes the key.
                prefs.edit {
                    putString(CARDS, cards?.let { cardsAdapter.toJson(it) })
                }
            }

        /**
         * Each call builds a new LiveData on the CARDS key. Missing or unreadable JSON yields the
         * empty CardsRes(null), never null.
         */
        fun getCardsLiveData(): LiveData<CardsRes> {
            return object : SharedPreferenceLiveData<CardsRes>(prefs, CARDS, CardsRes(null)) {
                override fun getValueFromPreferences(key: String, defValue: CardsRes): CardsRes =
                    cardsFromJson(sharedPrefs.getString(key, null)) ?: defValue
            }
        }

        /**
         * Details of resident cards (card id -> detail), each one under its own key
         */
        var detailCards: Map<String, CardRes>?
            get() = getStringSet(DETAIL_CARDS).mapNotNull { id ->
                detailCardFromJson(prefs.getString(DETAIL_CARDS + id, null))?.let { id to it }
            }.toMap()
            set(detailCards) {
                // Replaces all detail cards in one edit: it removes every key listed in the old id
                // set, writes each new card, then rewrites the set. For example, ids {a,b} with
                // new map {b,c} lose a, get b overwritten, gain c, and the set becomes {b,c}. Null
                // clears them all.
                val ids = getStringSet(DETAIL_CARDS)
                prefs.edit {
                    ids.forEach { remove(DETAIL_CARDS + it) }
                    detailCards?.forEach { (id, card) -> putString(DETAIL_CARDS + id, cardAdapter.toJson(card)) }
                    putStringSet(DETAIL_CARDS, detailCards?.keys ?: setOf())
                }
            }

        /**
         * A card without an id is ignored. The card JSON and the updated id set are written in the
         * same edit so they stay in step, and an existing card with that id is overwritten.
         */
        fun putDetailCard(card: CardRes) {
            val id = card.card?.id ?: return
            val ids = getStringSet(DETAIL_CARDS)
            ids.add(id)
            prefs.edit {
                putString(DETAIL_CARDS + id, cardAdapter.toJson(card))
                putStringSet(DETAIL_CARDS, ids)
            }
        }

        fun getDetailCardLiveData(id: String): LiveData<CardRes> {
            // Built on the per-card key DETAIL_CARDS + id; missing or unreadable JSON yields
            // CardRes(null, null).
            return object : SharedPreferenceLiveData<CardRes>(prefs, DETAIL_CARDS + id, CardRes(null, null)) {
                override fun getValueFromPreferences(key: String, defValue: CardRes): CardRes =
                    detailCardFromJson(sharedPrefs.getString(key, null)) ?: defValue
            }
        }

        // endregion

        // region reservation

        val reservationOrganizationId: String?
            get() = prefs.getString(RESERVATION_ORGANIZATION_ID, null)

        val reservationOrganizationName: String?
            get() = prefs.getString(RESERVATION_ORGANIZATION_NAME, null)

        /**
         * Both values are written in one edit so the id and name change together; a null argument
         * removes that entry.
         */
        fun setReservationOrganization(id: String?, name: String?) {
            prefs.edit {
                putString(RESERVATION_ORGANIZATION_ID, id)
                putString(RESERVATION_ORGANIZATION_NAME, name)
            }
        }

        fun clearReservationOrganization() {
            prefs.edit {
                remove(RESERVATION_ORGANIZATION_ID)
                remove(RESERVATION_ORGANIZATION_NAME)
            }
        }

        // endregion

        // region new events

        /**
         * Saved filters of new events (description -> values)
         */
        val newEventsFilter: TreeMap<String, Set<String>>?
            get() = TypeConvertors().mapSSetSFromJson(prefs.getString(NEW_EVENTS_FILTER, null))

        /**
         * Replaces the filter set stored under an existing description instead of merging with it.
         */
        fun addNewEventsFilter(description: String, filters: Set<String>) {
            val map = newEventsFilter ?: TreeMap()
            map[description] = filters
            saveNewEventsFilter(map)
        }

        /**
         * Removing an unknown description still writes the map back; with nothing stored, an empty
         * map is saved.
         */
        fun removeNewEventsFilter(description: String) {
            val map = newEventsFilter ?: TreeMap()
            map.remove(description)
            saveNewEventsFilter(map)
        }

        private fun saveNewEventsFilter(map: TreeMap<String, Set<String>>) {
            val json = TypeConvertors().mapSSetSToJson(map)
            prefs.edit {
                putString(NEW_EVENTS_FILTER, json)
            }
        }

        // endregion

        // region app

        /**
         * Added urls of test xml imports
         */
        fun getTestXmlUrls(): Set<String> {
            return TypeConvertors().longSetFromJson(prefs.getString(TEST_XML_URLS, null)) ?: TreeSet()
        }

        fun addTestXmlUrl(url: String) {
            // Copying into a TreeSet collapses duplicates and stores the URLs in sorted order.
            val set = TreeSet(getTestXmlUrls())
            set.add(url)
            val json = TypeConvertors().longSetToJson(set)
            prefs.edit {
                putString(TEST_XML_URLS, json)
            }
        }

        val tutorialShown: Boolean
            get() = prefs.getBoolean(TUTORIAL_SHOWN, false)

        fun setTutorialShown() {
            prefs.edit {
                putBoolean(TUTORIAL_SHOWN, true)
            }
        }

        fun getRationaleDialogCanceled(): Boolean = prefs.getBoolean(RATIONALE_DIALOG_CANCELED, false)

        fun setRationaleDialogCanceled() {
            prefs.edit {
                putBoolean(RATIONALE_DIALOG_CANCELED, true)
            }
        }

        /**
         * Version code of the last run
         */
        val lastVersion: Int?
            get() = if (prefs.contains(LAST_VERSION)) prefs.getInt(LAST_VERSION, 0) else null

        /**
         * Stores the running app's version code converted to Int. Read lastVersion before calling
         * this to compare the previous run with the current one.
         */
        fun setLastVersion() {
            prefs.edit {
                putInt(LAST_VERSION, Platform.getAppVersionCode().toInt())
            }
        }

        fun saveLastLaunched() {
            prefs.edit {
                putLong(LAST_LAUNCHED, Date().time)
            }
        }

        /**
         * Stays true until saveLastLaunched has been called once; only the presence of the key
         * matters, not its value.
         */
        fun isFirstLaunch(): Boolean = !prefs.contains(LAST_LAUNCHED)

        /**
         * Time of the last planned silent update
         */
        val lastPlannedUpdate: Long
            get() = prefs.getLong(LAST_PLANNED_UPDATE, 0)

        /**
         * Stores the current time in milliseconds; lastPlannedUpdate reads 0 until this has run.
         */
        fun setLastPlannedUpdate() {
            prefs.edit {
                putLong(LAST_PLANNED_UPDATE, Date().time)
            }
        }

        // endregion
    }
}
