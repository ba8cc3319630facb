/*
 * Reads the context from BaseApp.instance, which throws until BaseApp attaches.
 */
package cz.jalmevel.et_kutils

import android.content.Context

fun getAppContext(): Context = BaseApp.instance.applicationContext

@get:JvmName("appContext")
val appContext: Context get() = getAppContext()
