/*
 * Remembers license plates per owner id as a JSON array string in a separate private preferences
 * file; save replaces an owner's whole list.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import cz.jalmevel.et_kutils.appContext
import org.json.JSONArray

/** Keeps citizen license-plate memory isolated by waste-collection account. */
object WasteVehiclePrefs {
    /**
     * Created on first use, so appContext must be set before then.
     */
    private val prefs: SharedPreferences by lazy {
        appContext.getSharedPreferences(
            "${appContext.packageName}.waste_vehicles",
            Context.MODE_PRIVATE
        )
    }

    /**
     * An owner with nothing stored reads as an empty list, and so does data that cannot be parsed.
     */
    fun read(ownerId: String): List<String> = runCatching {
        val array = JSONArray(prefs.getString(ownerId, "[]"))
        List(array.length()) { array.getString(it) }
    }.getOrDefault(emptyList())

    fun save(ownerId: String, plates: List<String>) {
        prefs.edit { putString(ownerId, JSONArray(plates).toString()) }
    }
}
