/*
 * Extension helpers that read single Remote Config keys, or the package that parseConfig has
 * stored.
 */
package cz.jalmevel.cityguide.config

import com.squareup.moshi.Types

import cz.jalmevel.cityguide.model.NewVersionDialogTexts
import cz.jalmevel.cityguide.model.RemoteConfigPackage

/**
 * Set by parseConfig; getConfigVersion reads it to report "default" instead of the remote version.
 */
var defaultConfigInUse = false

fun RemoteConfig.getMinimalVersionCode(): Long {
    return this.config.getLong("android_min_version_code")
}

fun RemoteConfig.newVersionTexts(): NewVersionDialogTexts {

    val alertType = Types.newParameterizedType(NewVersionDialogTexts::class.java, String::class.java)
    val alertAdapter = moshi.adapter<NewVersionDialogTexts>(alertType)
    val texts = this.config.getString("new_app_alert")
    val defaultTexts = NewVersionDialogTexts(
        text = "Připravili jsme pro Vás novou verzi, prosím aktualizujte si aplikaci.",
        title = "Nová verze",
    )
    // A malformed value or a null decode shows the built-in Czech title and text.
    val newVersionDialogTexts = try {
        alertAdapter.fromJson(texts) ?: defaultTexts
    } catch (e: java.lang.Exception) {
        defaultTexts
    }

    return newVersionDialogTexts
}

fun RemoteConfig.getConfigVersion(): String {
    return if (defaultConfigInUse) {
        "default"
    } else {
        // The numeric version as decimal text, e.g. 12 becomes "12".
        this.config.getLong("config_version").toString()
    }
}

/**
 * Throws until RemoteConfig.parseConfig has run at least once.
 */
fun RemoteConfig.getConfig(): RemoteConfigPackage {
    return remoteConfigPackage
}
