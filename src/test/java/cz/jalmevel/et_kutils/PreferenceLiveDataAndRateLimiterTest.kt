/*
 * Two independent tests. One follows a SharedPreferenceIntLiveData as its key is written; the
 * other steps a RateLimiter through its per-key timeout using Robolectric's controlled
 * SystemClock.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.os.SystemClock
import cz.jalmevel.et_kutils.network.util.RateLimiter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PreferenceLiveDataAndRateLimiterTest {

    @Test
    fun preferenceLiveDataGivesStoredThenChangedValue() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)
        prefs.edit().putInt("count", 3).commit()
        val seen = mutableListOf<Int>()
        SharedPreferenceIntLiveData(prefs, "count", 0).observeForever { seen += it }
        prefs.edit().putInt("count", 4).commit()
        // A write to another key must not emit, so the observer sees exactly the initial 3 and the
        // change to 4.
        prefs.edit().putInt("other", 9).commit()
        assertEquals(listOf(3, 4), seen)
    }

    @Test
    fun rateLimiterAllowsAFetchOncePerTimeout() {
        val limiter = RateLimiter<String>(10, TimeUnit.MINUTES)
        assertTrue(limiter.shouldFetch("events"))
        assertFalse(limiter.shouldFetch("events"))
        assertTrue(limiter.shouldFetch("news"))
        // Eleven minutes passes the ten-minute timeout, so events may be fetched again. reset then
        // clears the key, so the next call is allowed at once.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11))
        assertTrue(limiter.shouldFetch("events"))
        limiter.reset("events")
        assertTrue(limiter.shouldFetch("events"))
    }
}
