/*
 * Exposes ErrorUtils.isNetworkUnavailable as an extension on Throwable.
 */
@file:JvmName("ErrorUtilsKt")

package cz.jalmevel.et_kutils

fun Throwable.isNetworkUnavailable(): Boolean = ErrorUtils.isNetworkUnavailable(this)
