/*
 * Tracks, per key, the uptime of the last allowed fetch: shouldFetch allows an unseen key or one
 * whose timeout has elapsed, and reset forgets a key so its next check passes.
 */
package cz.jalmevel.et_kutils.network.util

import android.os.SystemClock
import androidx.collection.ArrayMap
import java.util.concurrent.TimeUnit

class RateLimiter<KEY>(timeout: Int, timeUnit: TimeUnit) {
    private val timestamps = ArrayMap<KEY, Long>()

    private val timeout = timeUnit.toMillis(timeout.toLong())

    @Synchronized
    fun shouldFetch(key: KEY): Boolean {
        val lastFetched = timestamps.get(key)
        val now = now()
        if (lastFetched == null) {
            timestamps.put(key, now)
            return true
        }
        // Strictly greater: with a 1000 ms timeout, a check exactly 1000 ms later is refused.
        if (now - lastFetched > timeout) {
            timestamps.put(key, now)
            return true
        }
        return false
    }

    private fun now() = SystemClock.uptimeMillis()
    
    @Synchronized 
    fun reset(key: KEY) {
        timestamps.remove(key)
    }
}
