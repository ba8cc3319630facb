/*
 * Stores a ticketing login response and a status-filter map as JSON strings in two private
 * SharedPreferences files. Moshi does the conversion. Each companion call builds a fresh
 * `TicketProfiPrefs` to reach the instance converters. A null response or an empty map is written
 * as a null string, which removes the key. Reads then yield null for the login and an empty map
 * for the filter.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.tickets.Data
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes

class TicketProfiPrefs {

    companion object {

        private const val DATA = "DATA"
        private const val STATUS_FILTER = "STATUS_FILTER"

        /**
         * The lazy delegate defers reading the app context until first use.
         */
        val prefsLogin: SharedPreferences by lazy {
            getAppContext().getSharedPreferences("cz.jalmevel.LOGIN", Context.MODE_PRIVATE)
        }

        val prefsProfi: SharedPreferences by lazy {
            getAppContext().getSharedPreferences("cz.jalmevel.TICKETING_PROFI", Context.MODE_PRIVATE)
        }

        fun setResponse(ticketProfiLoginRes: TicketProfiLoginRes?) {
            with(prefsLogin.edit()) {
                putString(DATA, TicketProfiPrefs().ticketProfiLoginResToJson(ticketProfiLoginRes))
                apply()
            }
        }

        fun getResponse(): TicketProfiLoginRes? {
            return TicketProfiPrefs().ticketProfiLoginResFromJson(prefsLogin.getString(DATA, null))
        }

        /**
         * True whenever a stored login response parses back to a non-null value.
         */
        fun showHidden(): Boolean {
            return getResponse() != null
        }

        fun setStatusFilter(mutableMap: Map<Int, Boolean>) {
            with(prefsProfi.edit()) {
                putString(STATUS_FILTER, TicketProfiPrefs().intBoolMapToJson(mutableMap))
                apply()
            }
        }

        fun getStatusFilter(): Map<Int, Boolean> {
            return TicketProfiPrefs().intBoolMapFromJson(prefsProfi.getString(STATUS_FILTER, null)) ?: mutableMapOf()
        }

        fun getCheckedFilterLiveData(): SharedPreferenceLiveData<Map<Int, Boolean>> {
            val default = mutableMapOf<Int, Boolean>()
            // Exposes the same STATUS_FILTER key as observable data, with an empty map as the
            // default.
            return SharedPreferenceIntBoolMapLiveData(prefsProfi, STATUS_FILTER, default)
        }

    }


    var moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    fun ticketProfiLoginResToJson(loginRes: TicketProfiLoginRes?): String? {
        loginRes ?: return null
        // Builds the generic type `TicketProfiLoginRes<Data>` so Moshi can pick an adapter for the
        // type argument.
        val loginResType = Types.newParameterizedType(TicketProfiLoginRes::class.java, Data::class.java)
        val jadapt = moshi.adapter<TicketProfiLoginRes>(loginResType)
        return jadapt?.toJson(loginRes)
    }

    fun ticketProfiLoginResFromJson(json: String?): TicketProfiLoginRes? {
        json ?: return null
        val loginResType = Types.newParameterizedType(TicketProfiLoginRes::class.java, Data::class.java)
        val jadapt = moshi.adapter<TicketProfiLoginRes>(loginResType)
        return jadapt?.fromJson(json)
    }

    fun intBoolMapToJson(map: Map<Int, Boolean>): String? {
        // Returning null here makes the empty filter remove the stored key, and `getStatusFilter`
        // then returns an empty map.
        if (map.isEmpty()) return null
        // The boxed `Integer` and `Boolean` classes are used for the map's type arguments. Moshi
        // writes the int keys as JSON names, for example `{3=true}` becomes `{"3":true}`.
        val loginResType = Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, Boolean::class.javaObjectType)
        val jadapt = moshi.adapter<Map<Int, Boolean>>(loginResType)
        return jadapt?.toJson(map)
    }

    fun intBoolMapFromJson(json: String?): Map<Int, Boolean>? {
        // Null, empty or whitespace-only input gives null without calling Moshi.
        if (json == null || json.trim() == "") return null
        val loginResType = Types.newParameterizedType(Map::class.java, Int::class.javaObjectType, Boolean::class.javaObjectType)
        val jadapt = moshi.adapter<Map<Int, Boolean>>(loginResType)
        val map = jadapt?.fromJson(json)
        val copy = mutableMapOf<Int, Boolean>()
        map?.forEach { (key, value) -> copy[key] = value }
        return map
    }


}
