// Stand-in for com.google.firebase:firebase-config's FirebaseRemoteConfig (Firebase is not served here): in-app defaults plus fetched and activated
// values. There is no Remote Config backend here: a fetch brings the values that this machine's settings give, the system properties
// named `remoteconfig.<key>` (the run command and the tests set them to point the app at the backend stand-in); without them the defaults stay.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()
    private var fetched: Map<String, String>? = null
    private val active = HashMap<String, String>()
    private var lastFetchMillis = 0L

    var configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        synchronized(this) { configSettings = settings }
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        synchronized(this) {
            this.defaults.clear()
            // Remote config keeps every default as its string form.
            defaults.forEach { (key, value) -> if (value != null) this.defaults[key] = value.toString() }
        }
        return Tasks.forResult(null)
    }

    /** Fetches the values from the `remoteconfig.<key>` settings. Throttled by [minimumFetchIntervalInSeconds]. */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> {
        synchronized(this) {
            val now = System.currentTimeMillis()
            if (fetched == null || now - lastFetchMillis >= minimumFetchIntervalInSeconds * 1000) {
                fetched = System.getProperties().stringPropertyNames().filter { it.startsWith(SETTING_PREFIX) }
                    .associate { it.removePrefix(SETTING_PREFIX) to System.getProperty(it) }
                lastFetchMillis = now
            }
        }
        return Tasks.forResult(null)
    }

    fun fetch(): Task<Void> = fetch(configSettings.minimumFetchIntervalInSeconds)

    /** Makes the last fetched values active; true when there was a fetched set to activate. */
    fun activate(): Task<Boolean> {
        val activated = synchronized(this) {
            val values = fetched ?: return@synchronized false
            active.clear()
            active.putAll(values)
            fetched = null
            true
        }
        return Tasks.forResult(activated)
    }

    fun fetchAndActivate(): Task<Boolean> {
        fetch()
        return activate()
    }

    /**
     * An active value wins here even when it does not parse as the type asked for; Firebase's
     * typed getters skip such a value and use the default.
     */
    private fun value(key: String): String? = synchronized(this) { active[key] ?: defaults[key] }

    fun getString(key: String): String = value(key) ?: DEFAULT_VALUE_FOR_STRING

    fun getBoolean(key: String): Boolean {
        val v = value(key)?.trim()?.lowercase() ?: return DEFAULT_VALUE_FOR_BOOLEAN
        return v in TRUE_VALUES
    }

    /**
     * "2.7" reads as 2 here; Firebase finds no long in it.
     */
    fun getLong(key: String): Long = value(key)?.trim()?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() } ?: DEFAULT_VALUE_FOR_LONG

    fun getDouble(key: String): Double = value(key)?.trim()?.toDoubleOrNull() ?: DEFAULT_VALUE_FOR_DOUBLE

    companion object {
        const val DEFAULT_VALUE_FOR_STRING = ""
        private const val SETTING_PREFIX = "remoteconfig."
        const val DEFAULT_VALUE_FOR_BOOLEAN = false
        const val DEFAULT_VALUE_FOR_LONG = 0L
        const val DEFAULT_VALUE_FOR_DOUBLE = 0.0
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")

        private val sharedInstance by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = sharedInstance
    }
}
