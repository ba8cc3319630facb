/*
 * Convenience entry points into Zipper.zip for two to four LiveData sources, as top-level
 * functions and as extensions on the first source.
 */
@file:JvmName("ZipperKt")

package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData

/**
 * Shortcuts for [Zipper.zip]: as plain functions and as extensions of the first source.
 */
fun <AA, BB> zip(ld1: LiveData<AA>, ld2: LiveData<BB>): LiveData<Tupple2<AA, BB>> =
    Zipper.zip(ld1, ld2)

fun <AA, BB, CC> zip(ld1: LiveData<AA>, ld2: LiveData<BB>, ld3: LiveData<CC>): LiveData<Tupple3<AA, BB, CC>> =
    Zipper.zip(ld1, ld2, ld3)

fun <AA, BB, CC, DD> zip(ld1: LiveData<AA>, ld2: LiveData<BB>, ld3: LiveData<CC>, ld4: LiveData<DD>): LiveData<Tupple4<AA, BB, CC, DD>> =
    Zipper.zip(ld1, ld2, ld3, ld4)

/**
 * The receiver becomes the first JVM parameter, so without the name zipWith this would clash with
 * zip(ld1, ld2); the zipWith overloads differ by arity.
 */
@JvmName("zipWith")
fun <AA, BB> LiveData<AA>.zip(ld2: LiveData<BB>): LiveData<Tupple2<AA, BB>> =
    Zipper.zip(this, ld2)

@JvmName("zipWith")
fun <AA, BB, CC> LiveData<AA>.zip(ld2: LiveData<BB>, ld3: LiveData<CC>): LiveData<Tupple3<AA, BB, CC>> =
    Zipper.zip(this, ld2, ld3)

@JvmName("zipWith")
fun <AA, BB, CC, DD> LiveData<AA>.zip(ld2: LiveData<BB>, ld3: LiveData<CC>, ld4: LiveData<DD>): LiveData<Tupple4<AA, BB, CC, DD>> =
    Zipper.zip(this, ld2, ld3, ld4)
