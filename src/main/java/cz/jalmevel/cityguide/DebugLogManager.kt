package cz.jalmevel.cityguide

import cz.jalmevel.et_kutils.appContext
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Debug logs written to files, one file per log type (shown in LoggerFragment)
 */
object DebugLogManager {

    enum class Type(val filename: String) {
        GEOFENCE("geofence.log")
    }

    private val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())

    private fun file(filename: String) = File(appContext.filesDir, filename)

    @Synchronized
    fun log(type: Type, msg: String) {
        Timber.d("${type.name}: $msg")
        try {
            file(type.filename).appendText("${dateFormat.format(Date())} $msg\n")
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    @Synchronized
    fun readLogs(filename: String): List<String> {
        val f = file(filename)
        if (!f.exists()) return emptyList()
        return f.readLines().filter { it.isNotBlank() }
    }

    @Synchronized
    fun clearLog(type: Type) {
        file(type.filename).delete()
    }
}
