/*
 * Keeps one confirmed flow state and its submission as JSON under a single preferences key, so
 * each save replaces the last. save writes only for the current owner and a submission with a
 * non-blank id, and read returns the entry only if its state belongsTo the given owner and yard
 * and that owner is current.
 */
package cz.jalmevel.cityguide.utils

import androidx.core.content.edit
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.model.WasteFlowState
import cz.jalmevel.cityguide.model.WasteSubmission

/** Immutable confirmed waste handoff persisted for the authenticated citizen. */
object WasteSubmissionPrefs {
    private const val KEY = "WASTE_CONFIRMED_SUBMISSION"
    private val adapter = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(Confirmed::class.java)

    data class Confirmed(val state: WasteFlowState, val submission: WasteSubmission)

    fun save(state: WasteFlowState, submission: WasteSubmission) {
        if (state.ownerId != WasteAccess.currentOwner() || submission.id.isNullOrBlank()) return
        NiaPrefs.prefs.edit { putString(KEY, adapter.toJson(Confirmed(state, submission))) }
    }

    /**
     * Bad or unreadable JSON gives null instead of throwing.
     */
    fun read(owner: String, yard: String): Confirmed? = runCatching {
        NiaPrefs.prefs.getString(KEY, null)
            ?.let(adapter::fromJson)
            ?.takeIf { it.state.belongsTo(owner, yard) && owner == WasteAccess.currentOwner() }
    }.getOrNull()

    fun clear() {
        NiaPrefs.prefs.edit { remove(KEY) }
    }
}
