package cz.jalmevel.cityguide

import cz.jalmevel.et_kutils.appContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Debug logs kept on the device (one file per log type, shown in the logger screen): timestamped lines
 */
object DebugLogManager {

    enum class Type(val filename: String) {
        GEOFENCE("geofence.log")
    }

    private const val MAX_LINES = 500

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private fun file(filename: String): File = File(File(appContext.filesDir, "debug_logs").apply { mkdirs() }, filename)

    @Synchronized
    fun log(type: Type, msg: String) {
        try {
            val file = file(type.filename)
            val lines = (if (file.exists()) file.readLines() else listOf()) + "${dateFormat.format(Date())} $msg"
            file.writeText(lines.takeLast(MAX_LINES).joinToString("\n", postfix = "\n"))
        } catch (e: Exception) {
        }
    }

    /** lines of the log, the newest first */
    @Synchronized
    fun readLogs(filename: String): List<String> = try {
        file(filename).takeIf { it.exists() }?.readLines()?.filter { it.isNotBlank() }?.reversed() ?: listOf()
    } catch (e: Exception) {
        listOf()
    }

    @Synchronized
    fun clearLog(type: Type) {
        file(type.filename).delete()
    }
}
