/*
 * Reads a GPX track bundled as a raw resource. A background coroutine copies it to a cache file,
 * parses it and posts the result into a LiveData that is handed back at once.
 */
package cz.jalmevel.cityguide.utils

import androidx.lifecycle.MutableLiveData
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.gpx.Gpx
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FileUtils {
    companion object {
        fun getGpxTestLiveData(): MutableLiveData<Gpx> {
            val data = MutableLiveData<Gpx>()
            GlobalScope.launch(Dispatchers.Default) {
                // postValue is used because this runs off the main thread.
                data.postValue(readTextGpxFromRaw())
            }
            // Returned empty. Observers get the Gpx only once parsing finishes.
            return data
        }
        private fun readTextGpxFromRaw(name: String = "budejce"): Gpx {

            // getIdentifier returns 0 for an unknown name, and openRawResource then throws.
            val resourceId =
                appContext.resources.getIdentifier(name, "raw", appContext.packageName)

            val stream = appContext.resources.openRawResource(resourceId)
            // Every call overwrites the same cache file before parsing it.
            return Gpx.parseGpx(stream.toFile("${appContext.cacheDir}/track.gpx"))

        }

        /**
         * use closes both streams even if the copy fails, and the target File is returned.
         */
        private fun InputStream.toFile(path: String) = File(path).also {
            use { input ->
                it.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        }
    }
}
