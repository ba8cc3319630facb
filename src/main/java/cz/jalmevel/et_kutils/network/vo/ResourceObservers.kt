/*
 * Two LiveData extensions wrap an observer so that it receives every Resource, LOADING included,
 * and is detached after the first non-LOADING value. One ties the wrapper to a lifecycle owner and
 * the other observes forever.
 */
@file:JvmName("ResourceKt")

package cz.jalmevel.et_kutils.network.vo

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Helpers for easier observe
 */

fun <T> LiveData<Resource<T>>.observeOnceWhenFinished(owner: LifecycleOwner, observer: Observer<Resource<T>>) {
    val wrappedObserver = object  : Observer<Resource<T>>{
        override fun onChanged(t: Resource<T>) {
            // call observer
            observer.onChanged(t)
            if( t.status != Status.LOADING) {
                // This removes the wrapper, because the caller's observer was never registered
                // directly.
                removeObserver(this)
            } // ignoring "loading" state
        }
    }
    observe(owner, wrappedObserver)
}

fun <T> LiveData<Resource<T>>.observeForeverOnceWhenFinished(observer: Observer<Resource<T>>) {
    val wrappedObserver = object  : Observer<Resource<T>>{
        override fun onChanged(t: Resource<T>) {
            // call observer
            observer.onChanged(t)
            if( t.status != Status.LOADING) {
                removeObserver(this)
            } // ignoring "loading" state
        }
    }
    // If no non-LOADING value ever arrives, this wrapper stays registered.
    observeForever(wrappedObserver)
}
