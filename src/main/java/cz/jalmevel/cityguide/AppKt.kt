/*
 * Exposes the objects set up in App as top-level getters that read the companion fields on every
 * access, so they throw until App.initialize has assigned them, and detects instrumented test runs
 * by class lookup.
 */
package cz.jalmevel.cityguide

import com.google.firebase.crashlytics.FirebaseCrashlytics

import cz.jalmevel.cityguide.config.Config
import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.config.getConfig
import cz.jalmevel.cityguide.model.RemoteConfigModel
import cz.jalmevel.cityguide.model.RemoteUIConfigModel
import cz.jalmevel.cityguide.preparator.CityguideDatabase

val C: Config get() = App.config

val RC: RemoteConfigModel get() = RemoteConfig.getConfig().config

val RC_UI: RemoteUIConfigModel get() = RemoteConfig.getConfig().config_ui

val DB: CityguideDatabase get() = App.database

// The getter forms of the properties above, as the callers write them.
@get:JvmName("lowerC") val c: Config get() = C
val rc: RemoteConfigModel get() = RC
val db: CityguideDatabase get() = DB
/**
 * As with lowerC on c, the JvmName keeps this function from clashing on the JVM with the getRC
 * getter generated for RC.
 */
@JvmName("rcOf") fun getRC(): RemoteConfigModel = RC

val firebaseCrashlytics: FirebaseCrashlytics get() = App.firebaseCrashlytics

/**
 * Returns true only if the Espresso class from the support test library can be loaded by name.
 */
fun isRunningTest(): Boolean
{
    return try {
        Class.forName("android.support.test.espresso.Espresso")
        true
    }
    catch (e: ClassNotFoundException) {
        false
    }
}
