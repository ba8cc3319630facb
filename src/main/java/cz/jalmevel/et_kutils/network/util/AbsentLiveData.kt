package cz.jalmevel.et_kutils.network.util

import androidx.lifecycle.LiveData

/**
 * A LiveData class that has `null` value.
 */
class AbsentLiveData<T : Any?> private constructor() : LiveData<T>() {
    init {
        // use post instead of set since this can be created on any thread
        postValue(null)
    }

    companion object {
        /**
         * Each call gives a new instance. The null arrives through postValue, so observers get it
         * once the main thread handles the post.
         */
        fun <T> create(): LiveData<T> {
            return AbsentLiveData()
        }
    }
}
