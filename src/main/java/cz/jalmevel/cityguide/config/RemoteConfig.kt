/*
 * Loads the app configuration from Firebase Remote Config and keeps the parsed result. Creating
 * the object starts a fetch-and-activate; parseConfig then decodes the mpp_config and ui_config
 * strings, switching both to the bundled raw JSON when local-only mode is set or either decode
 * fails. Each run logs an analytics event, and a failure also queues a ConfigWorker upload of the
 * error report. parseConfig must run before remoteConfigPackage is read.
 */
package cz.jalmevel.cityguide.config

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.ConfigErrorReq
import cz.jalmevel.cityguide.model.RemoteConfigModel
import cz.jalmevel.cityguide.model.RemoteConfigPackage
import cz.jalmevel.cityguide.model.RemoteUIConfigModel
import cz.jalmevel.cityguide.model.TileType
import cz.jalmevel.cityguide.utils.ConfigWorker
import cz.jalmevel.et_kutils.FileUtils
import cz.jalmevel.et_kutils.appContext

object RemoteConfig {

    val config = Firebase.remoteConfig

    val configSettings = remoteConfigSettings {
        // Fetched values count as fresh for 3600 s, one hour, so fetches within that window reuse
        // the cached values.
        minimumFetchIntervalInSeconds = 3600
    }

    /**
     * Any TileType name in the JSON that the enum does not know decodes as SIMPLE instead of
     * failing the whole parse.
     */
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).add(
            TileType::class.java, EnumJsonAdapter.create(TileType::class.java).withUnknownFallback(TileType.SIMPLE)
    ).build()


    init {
        config.setConfigSettingsAsync(configSettings)
        try {
            // fetchAndActivate runs asynchronously, so this catch sees only exceptions thrown
            // while starting it, not a failed fetch.
            config.fetchAndActivate()
        } catch (e: Exception) {
            e.stackTrace.also(::println)
        }
    }


    fun parseConfig() {
        // Reset on every call, so an earlier decode failure does not force defaults on a later
        // parse.
        defaultConfigInUse = c.useOnlyLocalRC
        val defaultLocalConfig = FileUtils.getJsonFromRaw(R.raw.default_mpp_config)
        val defaultUIConfig = FileUtils.getJsonFromRaw(R.raw.default_ui_config)

        val remoteConfigModelType = RemoteConfigModel::class.java
        val configAdapter = moshi.adapter<RemoteConfigModel>(remoteConfigModelType)
        val uiConfigAdapter = moshi.adapter<RemoteUIConfigModel>(RemoteUIConfigModel::class.java)

        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        var isParseError = false
        var remoteConfig: RemoteConfigModel?
        var remoteUIConfig: RemoteUIConfigModel? = null
        // Fields stay null unless a decode fails; they feed both the analytics event and the
        // worker input.
        val report = ConfigErrorReq(null, null, null)
        val nativeConfig = config.getString("mpp_config")
        try {
            remoteConfig = configAdapter.fromJson(nativeConfig)
        } catch (e: Exception) {
            remoteConfig = null
            isParseError = true
            report.config = nativeConfig
            report.configError = e.message
            defaultConfigInUse = true
        }

        val nativeUIConfig = config.getString("ui_config")

        try {
            remoteUIConfig = uiConfigAdapter.fromJson(nativeUIConfig)
        } catch (e: Exception) {
            // remoteUIConfig keeps its initial null here; the defaults block below replaces it.
            isParseError = true
            report.config = nativeConfig
            report.configError = e.message
            defaultConfigInUse = true
        }


        // Both models are replaced together, so a failure in either one also discards a good
        // decode of the other.
        if (defaultConfigInUse) {
            remoteConfig = configAdapter.fromJson(defaultLocalConfig)
            remoteUIConfig = uiConfigAdapter.fromJson(defaultUIConfig)
        }

        // Read after the flag is final, so it reports "default" whenever fallbacks were used.
        report.configVersion = getConfigVersion()

        val reportData = Data.Builder()
        reportData.putString("CONFIG_ERROR", report.configError ?: "")
        reportData.putString("CONFIG", report.config ?: "")
        reportData.putString("CONFIG_VERSION", report.configVersion ?: "")

        if (isParseError) {
            FirebaseAnalytics.getInstance(appContext).logEvent("ETERNAL_CONFIG_ERROR") {
                param("config_version", report.configVersion ?: "")
                param("config", report.config ?: "")
                param("config_error", report.configError ?: "")
            }
            val request = OneTimeWorkRequest.Builder(ConfigWorker::class.java).setConstraints(constraints)
                    .setInputData(
                            reportData.build()
                    ).build()
            // REPLACE drops any still-pending report of the same name, so at most one error upload
            // waits; it runs only on a connected network.
            WorkManager.getInstance(appContext).enqueueUniqueWork("config_error_work", ExistingWorkPolicy.REPLACE, request)
        } else {
            FirebaseAnalytics.getInstance(appContext).logEvent("ETERNAL_CONFIG_OK") {
                param("config_version", report.configVersion ?: "")
                param("config", report.config ?: "")
                param("config_error", report.configError ?: "")
            }
        }

        // fromJson can return null without throwing, e.g. for JSON "null", so empty models stand
        // in.
        remoteConfigPackage = RemoteConfigPackage(remoteConfig ?: RemoteConfigModel(), remoteUIConfig
                ?: RemoteUIConfigModel())

    }

    /**
     * Reading this before parseConfig has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var remoteConfigPackage: RemoteConfigPackage

}
