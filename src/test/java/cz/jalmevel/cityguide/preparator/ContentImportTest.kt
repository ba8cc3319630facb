/*
 * Runs three app starts in a row against the harness backend and checks the Room database after
 * each one. The first start imports the export and records the next update URL. The second applies
 * that update, with a changed, a deleted and a new item. The third start's update URL answers 404,
 * so the data is rebuilt from the export. titles() reads back the titles of a fixed set of item
 * guids after each start.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The content import as the app runs it at each start: the export, then its update URL, then a 404 that starts over. */
@RunWith(RobolectricTestRunner::class)
class ContentImportTest {

    /**
     * A guid missing from the database has no entry in the map, so titles()[guid] is null for a
     * deleted item.
     */
    private fun titles() = AppHarness.query { App.database.itemDao().getList(listOf(1001L, 1002L, 1003L, 1009L)).associate { it.guid to it.title } }

    @Test
    fun startsImportTheExportThenItsUpdateThenStartOverAfter404() {
        AppHarness.launch()
        val base = AppHarness.backend.baseUrl
        // The content row with guid 1 keeps the URL that the next start imports from.
        assertEquals(base + "export/export-2.xml", AppHarness.query { App.database.contentDao().getList(listOf(1L)).single().updateContentUrl })
        assertEquals("Uzavírka Husovy ulice", titles()[1001L])
        assertTrue("Nová knihovna otevřena" == titles()[1002L])
        assertTrue(AppHarness.query { App.database.attributeDao().getList(listOf(2005L)) }.isNotEmpty())
        assertTrue("the files the export names are downloaded", File(appContext.filesDir, "Caches").listFiles()!!.isNotEmpty())
        assertNull("a file the backend does not have is not saved", PreparatorUtils.downloadFileWithDynamicUrlAsync(base + "files/chybi.gpx", OkHttpClient()))

        AppHarness.launch()
        assertEquals("Uzavírka Husovy ulice prodloužena", titles()[1001L])
        assertNull("deleted by the commands", titles()[1002L])
        assertEquals("Novoroční ohňostroj", titles()[1009L])
        assertTrue(AppHarness.query { App.database.sectionDao().getList(listOf(107L)) }.isEmpty())

        AppHarness.launch()
        assertEquals("the 404 of export-3 cleared the database and imported the export again", "Nová knihovna otevřena", titles()[1002L])
        assertNull(titles()[1009L])
    }
}
