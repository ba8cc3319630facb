/*
 * Rate-limits fetches per string key with timestamps that outlive the process, keeping one shared
 * map of key to wall-clock time mirrored into the private "RateLimiter" shared preferences file.
 * init loads the saved entries, and until it runs every key counts as never fetched. shouldFetch
 * takes its timeout on each call and persists whenever it allows a fetch. reset stores -1, which
 * shouldFetch reads as never fetched.
 */
package cz.jalmevel.et_kutils.network.util

import android.content.Context
import android.os.SystemClock
import androidx.collection.ArrayMap
import java.util.concurrent.TimeUnit

/**
 * [persistable] if state should be persisted in shared preferences
 */
object RateLimiterPersistable {
    private val timestamps = ArrayMap<String, Long>()

    val persistable = true

    fun init(ctx: Context) {
        loadFromSharedState(ctx)
    }

    @Synchronized
    fun shouldFetch(key: String, timeVal: Int, timeUnit: TimeUnit, ctx: Context): Boolean {
        val timeout = timeUnit.toMillis(timeVal.toLong())
        val lastFetched = timestamps[key] ?: -1L
        // Wall-clock time is used because uptime restarts from zero on reboot, which would break
        // persisted timestamps.
        val now = System.currentTimeMillis()

        // this key has not been saved yet
        if (lastFetched < 0) {
            timestamps[key] = now
            persistToSharedState(ctx)
            return true
        }

        // time overdue
        if (now - lastFetched > timeout) {
            timestamps[key] = now
            persistToSharedState(ctx)
            return true
        }
        return false
    }

    @Synchronized
    fun reset(key: String, ctx: Context) {
        timestamps[key] = -1
        persistToSharedState(ctx)
    }

    fun persistToSharedState(ctx: Context) {
        if(!persistable) return

        val sharedPref = ctx.getSharedPreferences("RateLimiter", Context.MODE_PRIVATE)
            ?: return

        with(sharedPref.edit()) {
            // save
            for (key in timestamps.keys) {
                // Every in-memory key is written, including reset ones holding -1, so a reset
                // survives a reload.
                putLong(key, timestamps[key]!!)
                apply()
            }
        }
    }

    fun loadFromSharedState(ctx: Context) {
        if(!persistable) return

        val sharedPref = ctx.getSharedPreferences("RateLimiter", Context.MODE_PRIVATE)
            ?: return
        val all = sharedPref.all
        for(entry in all) {
            val v= entry.value
            // Only Long values are loaded, and entries of any other type are skipped.
            if(v is Long) {
                timestamps[entry.key] = v
            }
        }
    }
}
