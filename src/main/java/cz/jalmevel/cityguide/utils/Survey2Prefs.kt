/*
 * Stores the answer lists of unfinished Survey2 surveys in a separate private preferences file,
 * one JSON string per survey id under a fixed prefix. A reflection-based Moshi adapter for
 * List<Survey2AnswerData> converts in both directions. Reads parse on every call, and writes
 * replace or delete the entry. A LiveData form is offered per id.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

/** Keeps the answers of unfinished surveys (Survey2), one entry per survey id. */
object Survey2Prefs {
    private const val INCOMPLETE_SURVEY2_PREFIX = "INCOMPLETE_SURVEY2_"

    private val prefs: SharedPreferences by lazy {
        appContext.getSharedPreferences(
            "${appContext.packageName}.survey2",
            Context.MODE_PRIVATE
        )
    }

    private val adapter by lazy {
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<Survey2AnswerData>>(Types.newParameterizedType(List::class.java, Survey2AnswerData::class.java))
    }

    /**
     * Any failure in the adapter, such as malformed JSON, gives null instead of an exception.
     */
    private fun answersFromJson(json: String?): List<Survey2AnswerData>? =
        json?.let { runCatching { adapter.fromJson(it) }.getOrNull() }

    /**
     * A null id returns null without reading storage.
     */
    fun getInCompleteSurvey2(id: String?): List<Survey2AnswerData>? {
        if (id == null) return null
        return answersFromJson(prefs.getString(INCOMPLETE_SURVEY2_PREFIX + id, null))
    }

    fun setInCompleteSurvey2(id: String, answers: List<Survey2AnswerData>?) {
        prefs.edit {
            // Null answers delete the entry instead of storing an empty value.
            if (answers == null) remove(INCOMPLETE_SURVEY2_PREFIX + id)
            else putString(INCOMPLETE_SURVEY2_PREFIX + id, adapter.toJson(answers))
        }
    }

    fun getInCompleteSurvey2LiveData(id: String): SharedPreferenceLiveData<List<Survey2AnswerData>?> {
        // The default is null, so a missing or unreadable entry yields null.
        return object : SharedPreferenceLiveData<List<Survey2AnswerData>?>(prefs, INCOMPLETE_SURVEY2_PREFIX + id, null) {
            override fun getValueFromPreferences(key: String, defValue: List<Survey2AnswerData>?): List<Survey2AnswerData>? =
                answersFromJson(sharedPrefs.getString(key, null)) ?: defValue
        }
    }
}
