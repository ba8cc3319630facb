/*
 * Sets up process-wide state when the application starts: theme, shared config, database and crash
 * reporter, logging, default paddings, notifications, the daily message worker and the Mapbox SDK.
 * The companion's lateinit fields are assigned in initialize and read elsewhere through top-level
 * getters. Reading them before initialize finishes, or in the ProcessPhoenix restart process where
 * setup returns early, throws. Order inside initialize matters, because config is loaded before
 * the database and Mapbox calls that read it.
 */
package cz.jalmevel.cityguide

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log

import androidx.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.processphoenix.ProcessPhoenix
import com.mapbox.mapboxsdk.Mapbox

import cz.jalmevel.cityguide.config.Config
import cz.jalmevel.cityguide.config.ConfigManager
import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.preparator.CityguideDatabase
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.MessagesWorker
import cz.jalmevel.cityguide.utils.PushNotificationService
import cz.jalmevel.cityguide.utils.PushNotificationUtils
import cz.jalmevel.cityguide.utils.ReleaseTree
import cz.jalmevel.et_kutils.BaseApp
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp

import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import timber.log.Timber

class App : BaseApp(), Configuration.Provider
{
    // Each field is assigned only in initialize; reading one earlier throws
    // UninitializedPropertyAccessException.
    companion object {
        lateinit var config: Config

        lateinit var database: CityguideDatabase

        lateinit var firebaseCrashlytics: com.google.firebase.crashlytics.FirebaseCrashlytics
    }

    // Holds the result of the last unique-work enqueue; while it is non-null,
    // registerMessageWorker does not enqueue again for this App instance.
    var messageOperation: Operation? = null

    // WorkManager starts on first use with this configuration.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()


    override fun initialize()
    {
        super.initialize()

        if (CityguidePrefs.useBWStyle) {
            setTheme(R.style.AppThemeBlackAndWhite)
        }
        else {
            setTheme(R.style.AppTheme)
        }

        // Computes a SHA digest of each signing certificate and logs it in Base64; any failure,
        // including a null signatures array hitting !!, is caught and logged instead of stopping
        // startup.
        try
        {
            val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures!!)
            {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val something = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                Log.e("MY KEY HASH:", something)
            }
        }
        catch (e: Exception) {
            Log.e("MY KEY HASH:", e.toString())
        }

        // The theme and signature logging above still run in the restart process, but nothing
        // below does, so all companion fields stay unset there.
        if (ProcessPhoenix.isPhoenixProcess(this))
        {
            // We're in the :phoenix process. Skip the main initialization.
            return
        }

        //Is this the first run? Set lastVersion if this is first run
        checkVersionUpgrade()

        PushNotificationService.callPeriodicalUpdate()

        // Must come before the database and Mapbox calls, which read config directly or through C.
        config = ConfigManager.getConfigClass(this)

        RemoteConfig.parseConfig()

        // Assets back the database only when not under Espresso, not in debug mode, and the config
        // allows it.
        database = CityguideDatabase.getPreparatorDatabase(applicationContext, !isRunningTest() && !DevPrefs.getDebugMode() && config.useAssetsForDb)

        firebaseCrashlytics = FirebaseCrashlytics.getInstance()

        Defaults.paddingLeft = getDp(16)
        Defaults.paddingRight = getDp(16)
        Defaults.paddingTop = getDp(16)
        Defaults.paddingBottom = getDp(16)

        Timber.plant(if (DevPrefs.isDevOrDebug()) Timber.DebugTree() else ReleaseTree())

        PushNotificationUtils.handleOnAppStart()

        CityguidePrefs.saveLastLaunched()

        registerMessageWorker()

        // Initialize the Mapbox SDK
        Mapbox.getInstance(appContext, C.mapBoxApiKey)
    }

    // Calls versionUpgrade when no version is stored (isFirstRun is then true) or the stored one
    // differs from 0, then always records the current version.
    private fun checkVersionUpgrade()
    {
        if ((CityguidePrefs.lastVersion == null) || (CityguidePrefs.lastVersion != 0))
        {
            versionUpgrade(CityguidePrefs.lastVersion, 0, CityguidePrefs.lastVersion == null)
        }

        CityguidePrefs.setLastVersion()
    }

    fun versionUpgrade(oldVersionCode: Int?, newVersionCode: Int, isFirstRun: Boolean)
    {
    }

    // Opens MainActivity showing the given title and message
    fun showSimpleMsg(title: String, message: String)
    {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(DEEPLINK_ITEM_TITLE, title)
        intent.putExtra(DEEPLINK_ITEM_BODY, message)
        startActivity(intent)
    }

    // Records the planned update time on every call but enqueues only once per instance; the
    // 24-hour periodic work needs a connected network, and REPLACE cancels any existing work named
    // messageWorker before enqueuing this one.
    fun registerMessageWorker()
    {
        Timber.i("Registering silent update(" + (messageOperation == null) + ")")
        CityguidePrefs.setLastPlannedUpdate()

        if (messageOperation == null)
        {
            val builder = PeriodicWorkRequest.Builder(MessagesWorker::class.java, 24, TimeUnit.HOURS)
            builder.setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            builder.addTag("messageWorker")

            messageOperation = WorkManager.getInstance().enqueueUniquePeriodicWork("messageWorker", ExistingPeriodicWorkPolicy.REPLACE, builder.build())
        }
    }

    override fun attachBaseContext(base: Context)
    {
        super.attachBaseContext(base)
        // Runs after super so the base context is attached, and before other code loads classes
        // from secondary dex files.
        MultiDex.install(this)
    }
}
