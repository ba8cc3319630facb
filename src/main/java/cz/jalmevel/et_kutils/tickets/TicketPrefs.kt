/*
 * Keeps ticket-screen state in two private SharedPreferences files. The ".tickets" file holds
 * locally saved draft tickets as one JSON list. The ".ticketingProfi" file holds per-group filter
 * selections, a date-filter switch with from/to bounds and an only-my-tickets value. Setters write
 * through an editor with apply(), while getters either read the stored value once or return a
 * LiveData wrapper built on the same file, key and default. Each draft change reads the whole
 * list, modifies it and writes all drafts back.
 */
package cz.jalmevel.et_kutils.tickets

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.et_kutils.SharedPreferenceBooleanLiveData
import cz.jalmevel.et_kutils.SharedPreferenceCalendarLiveData
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.SharedPreferenceStringLiveData
import cz.jalmevel.et_kutils.SharedPreferenceStringSetLiveData
import cz.jalmevel.et_kutils.appContext
import java.util.Calendar

class TicketPrefs {
    companion object {

        private const val LAST_CAT = "LAST_CAT"
        private const val INCOMPLETE_TICKETS = "INCOMPLETE_TICKETS"
        private const val DEFECT_THUMBNAIL_PREFIX = "TICKET_THUMBNAIL_"

        private const val FILTERS_TICKET_PROFI = "FILTERS_TICKET_PROFI"
        private const val DATE_FILTER_FROM = "DATE_FILTER_FROM"
        private const val DATE_FILTER_TO = "DATE_FILTER_TO"
        private const val DATE_FILTER = "DATE_FILTER"
        private const val ONLY_MY_TICKETS = "ONLY_MY_TICKETS"

        /**
         * appContext is read on first access rather than when the class loads; the file name is
         * the package name followed by ".tickets".
         */
        val prefs: SharedPreferences by lazy {
            appContext.getSharedPreferences(appContext.packageName + ".tickets", Context.MODE_PRIVATE)
        }

        /**
         * Filter state lives in its own file, so its keys never collide with the draft keys.
         */
        val prefsProfi: SharedPreferences by lazy {
            appContext.getSharedPreferences(appContext.packageName + ".ticketingProfi", Context.MODE_PRIVATE)
        }

        /**
         * KotlinJsonAdapterFactory lets this shared instance build adapters for Kotlin classes by
         * reflection.
         */
        private val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        /**
         * A null list gives null. Otherwise the list is serialized through an adapter built from
         * the parameterized List<TicketCategory> type, so the element type is known.
         */
        fun ticketCategoryListToJson(list: List<TicketCategory>?): String? {
            if (list == null) return null
            val type = Types.newParameterizedType(List::class.java, TicketCategory::class.java)
            val adapter = moshi.adapter<List<TicketCategory>>(type)
            return adapter.toJson(list) ?: null
        }

        /**
         * This is the inverse of ticketCategoryListToJson; malformed JSON makes fromJson throw,
         * and nothing here catches it.
         */
        fun ticketCategoryListFromJson(string: String?): List<TicketCategory>? {
            if (string == null) return null
            val type = Types.newParameterizedType(List::class.java, TicketCategory::class.java)
            val adapter = moshi.adapter<List<TicketCategory>>(type)
            return adapter.fromJson(string) ?: null
        }


        /**
         * Adds or replaces a draft by id. A matching id replaces the old entry at the same index;
         * otherwise the draft is appended. For example, ids [a,b] plus b give [a,b'], and plus c
         * give [a,b,c].
         */
        fun addUnCompleteTicket(ticket: TicketDraftLocal) {
            // Starts from an empty list when no drafts are stored yet.
            val old = getInCompleteTickets()?.toMutableList() ?: mutableListOf()
            val item = old.find { it.id == ticket.id }
            if (item != null) {
                val index = old.indexOf(item)
                old[index] = ticket
            } else {
                old.add(ticket)
            }
            setInCompleteDefects(old)
        }

        fun getInCompleteTickets(): List<TicketDraftLocal>? {
            // When the key is absent, null is passed on to TicketConvertor; this parsing does not
            // use the moshi instance above.
            return TicketConvertor().ticketsFromJson(prefs.getString(INCOMPLETE_TICKETS, null))
        }

        fun setInCompleteDefects(defects: List<TicketDraftLocal>) {
            // apply() returns before the write reaches disk, but the in-memory value changes at
            // once, so the next getInCompleteTickets call sees the new list.
            val json = TicketConvertor().ticketsToJson(defects)
            with(prefs.edit()) {
                putString(INCOMPLETE_TICKETS, json)
                apply()
            }
        }

        fun getUnCompleteTicketLiveData(): SharedPreferenceLiveData<List<TicketDraftLocal>> {
            // The default is an empty list, not null.
            return SharedPreferenceTicketListLiveData(prefs, INCOMPLETE_TICKETS, emptyList())
        }

        /**
         * The key is the prefix, "_" and the group name; for example, group "state" gives
         * FILTERS_TICKET_PROFI_state. The toMutableSet copy lets callers change the result without
         * touching the set SharedPreferences returned.
         */
        fun getCheckedFilter(groupName: String): MutableSet<String> {
            return prefsProfi.getStringSet(FILTERS_TICKET_PROFI+"_"+ groupName, emptySet())!!.toMutableSet()
        }

        fun addCheckedFilter(groupName: String, ids: List<String>) {
            val old = getCheckedFilter(groupName)
            // This is a set union, so ids that are already stored are not duplicated.
            old.addAll(ids)
            with(prefsProfi.edit()) {
                putStringSet(FILTERS_TICKET_PROFI+"_"+ groupName, old)
                apply()
            }
        }

        fun removeCheckedFilter(groupName: String, ids: List<String>) {
            val old = getCheckedFilter(groupName)
            // Ids that are not present are ignored; removing every id stores an empty set rather
            // than deleting the key.
            old.removeAll(ids)
            with(prefsProfi.edit()) {
                putStringSet(FILTERS_TICKET_PROFI+"_"+ groupName, old)
                apply()
            }
        }

        fun getCheckedFilterLiveData(groupName: String): SharedPreferenceLiveData<Set<String>> {
            return SharedPreferenceStringSetLiveData(prefsProfi, FILTERS_TICKET_PROFI+"_"+ groupName, emptySet())
        }

        fun setDateFilter(b: Boolean) {
            with(prefsProfi.edit()) {
                putBoolean(DATE_FILTER, b)
                apply()
            }
        }

        fun getDateFilterLiveData(): SharedPreferenceLiveData<Boolean> {
            return SharedPreferenceBooleanLiveData(prefsProfi, DATE_FILTER, false)
        }

        fun setCalendarFrom(cal: Calendar?) {
            with(prefsProfi.edit()) {
                // A null Calendar is stored as -1 rather than removing the key.
                putLong(DATE_FILTER_FROM, if (cal != null) cal.timeInMillis else -1)
                apply()
            }
        }

        fun getCalendarFromLiveData(): SharedPreferenceLiveData<Calendar?> {
            // Reads the same key with a null default; SharedPreferenceCalendarLiveData decides how
            // a stored -1 becomes a Calendar.
            return SharedPreferenceCalendarLiveData(prefsProfi, DATE_FILTER_FROM, null)
        }

        fun setCalendarTo(cal: Calendar?) {
            with(prefsProfi.edit()) {
                putLong(DATE_FILTER_TO, if (cal != null) cal.timeInMillis else -1)
                apply()
            }
        }

        fun getCalendarToLiveData(): SharedPreferenceLiveData<Calendar?> {
            return SharedPreferenceCalendarLiveData(prefsProfi, DATE_FILTER_TO, null)
        }

        fun setOnlyMyTickets(id: String?) {
            with(prefsProfi.edit()) {
                // Passing null removes the key, as SharedPreferences.Editor.putString does for
                // null values.
                putString(ONLY_MY_TICKETS, id)
                apply()
            }
        }

        fun getOnlyMyTicketsLiveData(): SharedPreferenceLiveData<String?> {
            // The default is an empty string, not null, although the type allows null.
            return SharedPreferenceStringLiveData(prefsProfi, ONLY_MY_TICKETS, "")
        }

        /**
         * Removes every draft with this id, and rewrites the list even when no draft matched.
         */
        fun deleteInCompleteTicketById(id: String) {
            val list = getInCompleteTickets()?.toMutableList() ?: mutableListOf()
            list.removeAll { it.id == id }
            setInCompleteDefects(list)
        }
    }
}
