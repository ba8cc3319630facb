package cz.jalmevel.cityguide

import android.widget.TextView
import cz.jalmevel.et_kutils.DevPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** The import's download progress: in the developer mode the splash shows the bytes of the export read, through the importer client's progress pool. */
@RunWith(RobolectricTestRunner::class)
class ImportProgressTest {

    @Test
    fun developerModeSplashShowsTheExportReadToTheLastByte() {
        // Set before launch, so the splash shows the bytes read.
        DevPrefs.setDevMode(true)
        val activity = AppHarness.launch().get()

        // Reads the export again for its size and formats it the way the activity does.
        val whole = activity.getFileSize(URL(C.preparatorUrl).readBytes().size.toLong())
        val splash = activity.findViewById<TextView>(R.id.textSplash).text.toString()
        // Expects 100% with the read bytes equal to the whole, so the last byte was counted.
        assertEquals("${activity.getString(R.string.splash_updating)} 100% ($whole/$whole)", splash)
    }
}
