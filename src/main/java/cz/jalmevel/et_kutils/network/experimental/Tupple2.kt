/*
 * Holds two values plus the LiveData sources they came from; toListAny returns the values in
 * order.
 */
package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData

open class Tupple2<A, B>(val first:A, val second: B, sourceLiveData: List<LiveData<*>>):
    TuppleBase(sourceLiveData) {
    override fun toListAny() = listOf<Any?>(first, second)
}
