/*
 * Combines several LiveData into one MediatorLiveData that emits a tuple of the latest value from
 * each source, together with the list of those sources. Each zip overload keeps its last seen
 * values in local variables captured by the source observers. Every source change stores its value
 * and calls update, which emits only when all stored values are non-null.
 */
package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
Sloučeni vice livedat do jedne umoznuje zpracovat vice response od serveru pres
Tupple, hodnota se vyda az kdyz maji vsechny zdroje nenullovou hodnotu
 */
object Zipper {

    fun <AA, BB> zip(ld1: LiveData<AA>, ld2: LiveData<BB>): LiveData<Tupple2<AA,BB>> {

        // Sources are only observed while this mediator has active observers.
        val data = MediatorLiveData<Tupple2<AA,BB>>()

        var lastA: AA? = null
        var lastB: BB? = null

        // Emits nothing until all sources have delivered a non-null value; after that, each change
        // from either source emits a fresh tuple, e.g. A=1, B=2 gives (1,2), then A=3 gives (3,2).
        fun update() {
            val a = lastA
            val b = lastB

            if (a != null && b != null) {
                data.value = Tupple2(a, b, listOf(ld1, ld2))
            }
        }

        // A later null from a source clears its stored value, so emission pauses until that source
        // is non-null again.
        data.addSource(ld1) {
            lastA = it
            update()
        }

        data.addSource(ld2) {
            lastB = it
            update()
        }

        return data
    }


    fun <AA, BB, CC> zip(ld1: LiveData<AA>, ld2: LiveData<BB>, ld3: LiveData<CC>): LiveData<Tupple3<AA,BB, CC>> {

        val data = MediatorLiveData<Tupple3<AA,BB,CC>>()

        var lastA: AA? = null
        var lastB: BB? = null
        var lastC: CC? = null

        fun update() {
            val a = lastA
            val b = lastB
            val c = lastC

            if (a != null && b != null && c != null) {
                data.value = Tupple3(a, b, c, listOf(ld1, ld2, ld3))
            }
        }

        data.addSource(ld1) {
            lastA = it
            update()
        }

        data.addSource(ld2) {
            lastB = it
            update()
        }

        data.addSource(ld3) {
            lastC = it
            update()
        }


        return data
    }

    fun <AA, BB, CC, DD> zip(ld1: LiveData<AA>, ld2: LiveData<BB>, ld3: LiveData<CC>, ld4: LiveData<DD>): MediatorLiveData<Tupple4<AA, BB, CC, DD>> {

        val data = MediatorLiveData<Tupple4<AA,BB, CC, DD>>()

        var lastA: AA? = null
        var lastB: BB? = null
        var lastC: CC? = null
        var lastD: DD? = null

        fun update() {
            val a = lastA
            val b = lastB
            val c = lastC
            val d = lastD

            if (a != null && b != null && c != null && d != null) {
                data.value = Tupple4(a, b, c, d, listOf(ld1, ld2, ld3, ld4))
            }
        }

        data.addSource(ld1) {
            lastA = it
            update()
        }

        data.addSource(ld2) {
            lastB = it
            update()
        }

        data.addSource(ld3) {
            lastC = it
            update()
        }

        data.addSource(ld4) {
            lastD = it
            update()
        }

        return data
    }
}
