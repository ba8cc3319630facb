package cz.jalmevel.cityguide.config

import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.RC
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The remote config that the start reads: the fetched settings, or the raw defaults when they can't be parsed. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    @Test
    fun settingsGiveTheConfigAndAnUnparsableValueFallsBackToTheRawDefaults() {
        AppHarness.launch()
        // After the start the fetched settings parsed, so the promo URL comes from the test
        // backend.
        assertFalse(defaultConfigInUse)
        assertEquals(AppHarness.backend.baseUrl + "promo", RC.promoUrl)

        // Truncated JSON, so the next parse fails.
        System.setProperty("remoteconfig.mpp_config", "{\"promo_url\": ")
        RemoteConfig.config.fetchAndActivate()
        RemoteConfig.parseConfig()

        assertTrue(defaultConfigInUse)
        // The raw defaults carry an empty promo URL.
        assertEquals("", RC.promoUrl)
    }
}
