package cz.jalmevel.cityguide

import cz.jalmevel.et_kutils.appContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Debug log written to a file per log type (shown in the LoggerFragment of the debug menu).
 */
object DebugLogManager {

    enum class Type(val filename: String) {
        GEOFENCE("geofence.log")
    }

    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private fun file(filename: String): File = File(File(appContext.filesDir, "debug_logs").apply { mkdirs() }, filename)

    @Synchronized
    fun log(type: Type, msg: String) {
        try {
            file(type.filename).appendText("${timeFormat.format(Date())} $msg\n")
        } catch (e: Exception) {
            timber.log.Timber.w(e)
        }
    }

    @Synchronized
    fun readLogs(filename: String): List<String> {
        val f = file(filename)
        return if (f.exists()) f.readLines().filter { it.isNotBlank() } else emptyList()
    }

    @Synchronized
    fun clearLog(type: Type) {
        file(type.filename).delete()
    }
}
