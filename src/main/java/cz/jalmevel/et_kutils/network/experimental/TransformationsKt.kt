@file:JvmName("TransformationsKt")

package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

/**
 * [Transformations.switchMap] as a plain function: a LiveData that follows the LiveData
 * returned by [f] for the latest value of [source].
 */
@JvmName("switchMapOf")
fun <X, Y> switchMap(source: LiveData<X>, f: (X) -> LiveData<Y>): LiveData<Y> =
    Transformations.switchMap(source) { f(it) }

/**
 * [Transformations.switchMap] as an (infix) extension.
 */
infix fun <X, Y> LiveData<X>.switchMap(f: (X) -> LiveData<Y>): LiveData<Y> =
    Transformations.switchMap(this) { f(it) }

/**
 * [Transformations.map] as an extension.
 */
fun <X, Y> LiveData<X>.map(f: (X) -> Y): LiveData<Y> =
    Transformations.map(this) { f(it) }
