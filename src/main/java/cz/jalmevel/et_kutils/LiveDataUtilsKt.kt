/*
 * Adds observeOnce, which passes exactly one value to an observer and then unregisters it.
 */
package cz.jalmevel.et_kutils

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

public fun <T> LiveData<T>.observeOnce(observer: Observer<T>) {
        // observeForever ignores lifecycle and dispatches any value already held at once, so that
        // current value counts as the single delivery.
        observeForever(object : Observer<T> {
            override fun onChanged(t: T) {
                observer.onChanged(t)
                // Here this is the wrapper, the object actually registered. If no value ever
                // arrives, the wrapper stays registered.
                removeObserver(this)
            }
        })
    }
