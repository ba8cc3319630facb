/*
 * Four-value counterpart of Tupple2: keeps the source LiveData list and lists the values first to
 * fourth.
 */
package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData

open class Tupple4<A,B,C,D>(
    val first:A,
    val second: B,
    val third:C,
    val fourth:D,
           sourceLiveData: List<LiveData<*>>
): TuppleBase(sourceLiveData) {
    override fun  toListAny() = listOf<Any?>(first, second, third, fourth)
}
