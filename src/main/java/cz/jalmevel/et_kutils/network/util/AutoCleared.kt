/*
 * Adds a Fragment extension that builds an AutoClearedValue bound to that fragment.
 */
@file:JvmName("AutoClearedValueKt")

package cz.jalmevel.et_kutils.network.util

import androidx.fragment.app.Fragment

fun <T> Fragment.autoCleared() = AutoClearedValue<T>(this)
