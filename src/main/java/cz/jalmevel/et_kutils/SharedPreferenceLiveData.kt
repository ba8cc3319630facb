/*
 * Exposes one shared-preference key as LiveData: while observed, it reads the current value
 * through the subclass's getValueFromPreferences and reloads it whenever that key changes.
 */
package cz.jalmevel.et_kutils

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * LiveData of one shared preference: holds the stored value and follows its changes while observed.
 */
abstract class SharedPreferenceLiveData<T>(
    val sharedPrefs: SharedPreferences,
    private val key: String,
    private val defValue: T
) : LiveData<T>() {

    private val preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) value = getValueFromPreferences(key, defValue)
    }

    abstract fun getValueFromPreferences(key: String, defValue: T): T

    override fun onActive() {
        super.onActive()
        // Reading before registering means a new observer gets the stored value even if the key
        // never changes while it is observed.
        value = getValueFromPreferences(key, defValue)
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onInactive()
    }
}
