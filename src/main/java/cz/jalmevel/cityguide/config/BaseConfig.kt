/*
 * Mirrors the fields declared on the runtime subclass into Firebase Remote Config and back.
 * updateSync puts each field's current value into a defaults map keyed by the field name and
 * fetches. On success it activates and calls reassignVars, which writes typed values into the
 * fields. Fields holding JSON are decoded with Moshi, and the suspend call resumes with whether
 * the fetch succeeded.
 */
package cz.jalmevel.cityguide.config

import android.graphics.Color
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

open class BaseConfig {

    // Current field values serve as remote config defaults; fetched values are written back into the fields.
    suspend fun updateSync(): Boolean = suspendCoroutine { cont ->
        val defaultsMap = HashMap<String, Any?>()
        javaClass.declaredFields.forEach { value ->

            if (value.name.startsWith("\$")) return@forEach
            if (value.name == "serialVersionUID") return@forEach

            value.isAccessible = true
            defaultsMap[value.name] = value.get(this@BaseConfig)

        }
        val cfg = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12))
            .build()

        cfg.setConfigSettingsAsync(configSettings)

        cfg.setDefaultsAsync(defaultsMap as Map<String, Any>)

        // A zero argument lets this fetch ignore the 12-hour minimum interval set above.
        cfg.fetch(0)
            .addOnCompleteListener {
                val result = if (it.isSuccessful) {
                    cfg.activate()
                    reassignVars(cfg)
                    true
                } else {
                    false
                }
                // On a failed fetch this resumes with false and leaves every field unchanged.
                cont.resume(result)
            }
    }

    // Picks the remote config getter by the field's type name.
    internal fun reassignVars(cfg: FirebaseRemoteConfig) {
        javaClass.declaredFields.forEach { value ->

            if (value.name.startsWith("\$")) return@forEach
            if (value.name == "serialVersionUID") return@forEach

            value.type.name
            var newValue: Any? = null
            // Non-null Kotlin Boolean, Long and Double fields have the primitive type names; a
            // nullable Boolean is "java.lang.Boolean", matches no case and keeps its value.
            when (value.type.name) {
                "boolean" -> newValue = cfg.getBoolean(value.name)
                "long" -> newValue = cfg.getLong(value.name)
                "java.lang.String" -> newValue = cfg.getString(value.name)
                "double" -> newValue = cfg.getDouble(value.name)
                Example::class.java.name -> newValue = getExample(cfg.getString(value.name))
                // The config string must be a color Color.parseColor accepts, such as "#FF0000";
                // otherwise it throws.
                EtColor::class.java.name -> newValue = EtColor(Color.parseColor(cfg.getString(value.name)))
                DefectCategories::class.java.name -> newValue = getListDefectsCategories(cfg.getString(value.name))
            }

            value.isAccessible = true
            // The null check leaves unmatched field types, such as Int, untouched.
            if (newValue != null) value.set(this, newValue)
        }
    }

    private fun getListDefectsCategories(json: String): DefectCategories {
        val moshi: Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        val listType: Type = Types.newParameterizedType(MutableList::class.java, DefectCategory::class.java)
        val adapter: JsonAdapter<MutableList<DefectCategory>> = moshi.adapter(listType)
        // A JSON literal null becomes an empty category list.
        val list = adapter.fromJson(json) ?: arrayListOf()
        return DefectCategories(list)
    }
    private fun getExample(json: String): Example {
        val moshi: Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        val adapter: JsonAdapter<Example> = moshi.adapter(Example::class.java)
        // A JSON literal null falls back to Example(1, "x").
        return adapter.fromJson(json) ?: Example(1, "x")
    }


}
