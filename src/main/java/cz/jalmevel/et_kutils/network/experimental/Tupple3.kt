/*
 * A three-value tuple that also passes its source LiveData list to TuppleBase.
 */
package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData

open class Tupple3<A, B, C>(
    val first: A,
    val second: B,
    val third: C,
    sourceLiveData: List<LiveData<*>>
) : TuppleBase(sourceLiveData) {
    override fun toListAny() = listOf<Any?>(first, second, third)
}
