/*
 * Appends timestamped messages to one file per log type under the app's files dir in "debug_logs",
 * and echoes each one to Timber. Each file is trimmed to its newest MAX_LINES lines on every
 * write. Every method is synchronized on the object, so a read, trim and rewrite in log never
 * interleaves with a read or a delete of the same file.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.et_kutils.appContext

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import timber.log.Timber

/**
 * Debug logs kept in the app's files, one file per log type, shown in LoggerFragment.
 */
object DebugLogManager {

    enum class Type(val filename: String) {
        GEOFENCE("geofence.log")
    }

    /**
     * Lines kept per file: with 500 lines already stored, a new one makes 501 and the oldest is
     * dropped.
     */
    private const val MAX_LINES = 500

    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized log.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * mkdirs runs on every call, so the directory exists even after it has been removed.
     */
    private fun logFile(filename: String): File = File(File(appContext.filesDir, "debug_logs").apply { mkdirs() }, filename)

    @Synchronized
    fun log(type: Type, msg: String) {
        Timber.d("[${type.name}] $msg")
        try {
            val file = logFile(type.filename)
            val line = "${dateFormat.format(Date())} $msg"
            val lines = if (file.exists()) file.readLines() else emptyList()
            val kept = (lines + line).takeLast(MAX_LINES)
            // Rewrites the whole file with a trailing newline after the last line.
            file.writeText(kept.joinToString("\n", postfix = "\n"))
        } catch (e: Exception) {
            // Write failures are only logged, so a call to log never throws.
            Timber.e(e, "Debug log ${type.filename} can not be written")
        }
    }

    /** The lines of the log file, the newest first. */
    @Synchronized
    fun readLogs(filename: String): List<String> {
        val file = logFile(filename)
        // Blank lines are dropped and the order is reversed, so the newest entry comes first.
        return if (file.exists()) file.readLines().filter { it.isNotBlank() }.reversed() else emptyList()
    }

    @Synchronized
    fun clearLog(type: Type) {
        logFile(type.filename).delete()
    }
}
