package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData

/**
 * Keeps the source LiveData list in the same order as the values.
 */
abstract class TuppleBase(val sourceLiveData: List<LiveData<*>>) {
    /**
     * hlavní metoda pro převedení na list, nutno implementavat vždy
     */
    protected abstract fun toListAny(): List<Any?>
}
