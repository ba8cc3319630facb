/*
 * String extension shortcuts to `TitulUtils`, exposed to Java under the class name TitulUtilsKt.
 */
@file:JvmName("TitulUtilsKt")

package cz.jalmevel.cityguide.utils

fun String.ignoreTituls(): String = TitulUtils.ignoreTituls(this)

fun String.ignoreEvidencniCislo(): String = TitulUtils.ignoreEvidencniCislo(this)
