/*
 * Companion-object file helpers: age-based deletion walks a directory tree and removes files
 * modified before a cutoff computed from the current calendar; others read a raw resource as UTF-8
 * text and open a local PDF through a FileProvider content URI.
 */
package cz.jalmevel.et_kutils

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Stack

class FileUtils {
    companion object {

        fun deleteFileOlderThan(
            file: File, amountOfCalendarTypes: Int = 0,
            calendarType: Int = Calendar.DAY_OF_YEAR
        ) {
            val c = Calendar.getInstance()

            // Moves the calendar back, so amount 7 with DAY_OF_YEAR gives a cutoff seven days
            // before now; the default amount 0 leaves the cutoff at the current moment.
            c.add(calendarType, -amountOfCalendarTypes)

            val fileTime = Date(file.lastModified())

            val expirationTime = c.time

            // Strict comparison, so a file modified exactly at the cutoff is kept.
            if (fileTime.before(expirationTime))
                file.delete()
        }

        fun deleteAllFilesOlderThan(
            dir: File?, amountOfCalendarTypes: Int = 0,
            calendarType: Int = Calendar.DAY_OF_YEAR
        ) {
            if (dir == null)
                return

            // Only files found beneath the directory are checked; directories themselves are never
            // deleted.
            getAllFilesInDir(dir)?.forEach {
                deleteFileOlderThan(it, amountOfCalendarTypes, calendarType)
            }
        }

        fun getAllFilesInDir(dir: File?) : ArrayList<File>?{
            if (dir == null) return null

            val resultFileList = ArrayList<File>()

            // Iterative depth-first walk: directories are pushed and expanded later, regular files
            // collected; a null listFiles result skips that entry.
            Stack<File>().apply {
                clear()
                push(dir)
                while (!isEmpty()) {
                    val f = pop()
                    for (file in f.listFiles() ?: continue) {
                        if (file.isDirectory) {
                            push(file)
                        } else {
                            resultFileList.add(file)
                        }
                    }
                }
            }

            return resultFileList
        }

        fun getJsonFromRaw(id: Int): String {
            return try {
                val isResource = appContext.resources.openRawResource(id)
                // The buffer is sized from available() and filled by one read; an IOException
                // yields an empty string.
                val buffer = ByteArray(isResource.available())
                isResource.read(buffer)
                isResource.close()
                String(buffer, Charsets.UTF_8)
            } catch (e: IOException) {
                ""
            }
        }

        fun openLocalPdf(fileUri: String, authority: String) {
            val pdf = File(fileUri.replace("file://", ""))
            val intent = Intent(Intent.ACTION_VIEW).apply {
                val photoURI: Uri = FileProvider.getUriForFile(
                    appContext,
                    authority,
                    pdf
                )
                setDataAndType(photoURI, "application/pdf")
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_NO_HISTORY
            }
            intent.resolveActivity(appContext.packageManager)?.also {
                Intent.createChooser(intent, appContext.getString(R.string.pdf_chooser_kutils))
            }

            startSafe(appContext, intent)
        }
    }
}
