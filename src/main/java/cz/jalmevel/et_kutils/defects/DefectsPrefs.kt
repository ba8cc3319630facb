/*
 * Keeps in-progress defects as one JSON list under a single key in a private preferences file
 * named after the package. Per-defect thumbnail paths are stored under their own prefixed keys.
 * Each list change reads the whole list, edits it in memory and writes it back. Defects are
 * matched by id.
 */
package cz.jalmevel.et_kutils.defects

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.appContext

class DefectsPrefs {
    companion object {
        /**
         * Created on first access, so appContext must already be set when any method here first
         * runs.
         */
        val prefs: SharedPreferences by lazy {
            appContext.getSharedPreferences(appContext.packageName + ".defects", Context.MODE_PRIVATE)
        }
        private const val INCOMPLETE_DEFECTS = "INCOMPLETE_DEFECTS"
        private const val DEFECT_THUMBNAIL_PREFIX = "DEFECT_THUMBNAIL_"

        // Replaces a stored defect with the same id, otherwise appends it
        fun addUnCompleteDefect(defect: Defect) {
            var defects = getInCompleteDefects()
            if (defects == null) {
                defects = ArrayList()
            }
            // Matching is by id only, and a found entry is overwritten at its index so the order
            // is kept: with [a, b] stored, a changed b gives [a, b'], while a new c gives [a, b,
            // c].
            val alreadyExist: Defect? = (defects as? ArrayList<Defect>)?.find { it.id == defect.id }
            var replaced = false
            if (alreadyExist != null) {
                val index = (defects as? ArrayList<Defect>)?.indexOf(alreadyExist)
                (defects as? ArrayList<Defect>)?.set(index!!, defect)
                replaced = true
            }
            if (!replaced)
                (defects as ArrayList<Defect>).add(defect)
            setInCompleteDefects(defects)
        }

        fun deleteInCompleteDefects(defect: Defect) {
            // A missing list is treated as empty. Every entry with a matching id is removed, so
            // duplicates go too, and an unknown id still writes back the unchanged list.
            val defects = getInCompleteDefects()?.toMutableList() ?: mutableListOf()
            defects.removeAll { it.id == defect.id }
            setInCompleteDefects(defects)
        }

        fun deleteInCompleteDefectsById(id: String) {
            val defects = getInCompleteDefects()?.toMutableList() ?: mutableListOf()
            defects.removeAll { it.id == id }
            setInCompleteDefects(defects)
        }

        /**
         * Replaces the entire stored list with its JSON form; the KTX edit helper applies the
         * change rather than committing it synchronously.
         */
        fun setInCompleteDefects(defects: List<Defect>) {
            val json = DefectConvertors().defectsToJson(defects)
            prefs.edit { putString(INCOMPLETE_DEFECTS, json) }
        }

        /**
         * Passes null to the converter when nothing has been stored yet, so callers must handle a
         * null result.
         */
        fun getInCompleteDefects(): List<Defect>? {
            val json = prefs.getString(INCOMPLETE_DEFECTS, null)
            return DefectConvertors().defectsFromJson(json)
        }

        /**
         * Observes the same key that the list methods write, with an empty list as its default.
         */
        fun getFavoritesLiveData(): SharedPreferenceLiveData<List<Defect>> {
            return SharedPreferenceDefectListLiveData(
                prefs,
                INCOMPLETE_DEFECTS,
                emptyList()
            )
        }

        /**
         * Thumbnail paths are kept apart from the defect list, one key per guid: guid 42 is stored
         * under DEFECT_THUMBNAIL_42.
         */
        fun getThumbnailForDefect(guid: Long): String? = prefs.getString("${DEFECT_THUMBNAIL_PREFIX}$guid", null)

        fun saveThumbnailForDefect(guid: Long, thumbnailPath: String) {
            prefs.edit { putString("${DEFECT_THUMBNAIL_PREFIX}$guid", thumbnailPath) }
        }
    }
}
