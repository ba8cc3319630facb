/*
 * Maps each remote URL to a local name made of its md5 plus a short extension, then finds that
 * name either among bundled assets under a folder (default "Caches") or in the same-named folder
 * under the app's files directory. Downloads come back as an OkHttp body that
 * saveToInternalStorage writes under that name, so later lookups by URL find the file. The image,
 * GPX, PDF and load helpers check assets before internal storage, while getLocalFilePath checks
 * internal storage first. Asset files are copied to temp files in the cache directory when a real
 * file or URI is needed. getLocalFilename is the one naming rule that every save and lookup must
 * share.
 */
package cz.jalmevel.et_importer.util

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView

import cz.jalmevel.et_kutils.FileUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.gpx.Gpx
import cz.jalmevel.et_kutils.md5
import cz.jalmevel.et_kutils.startSafe

import java.io.File

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

class PreparatorUtils {
    companion object {

        /**
         * Used both as the asset subfolder and as the folder name under filesDir.
         */
        val DEFAULT_SRC_FOLDER = "Caches"

        /**
         * Copies each entry of the asset folder into destFolder under its asset name, creating the
         * folder first and overwriting existing files; for example "Caches" defaults to
         * "<filesDir>/Caches", and a null listing copies nothing.
         */
        fun copyFromAssets(
                srcAssetFolder: String = DEFAULT_SRC_FOLDER,
                destFolder: String = "${appContext.filesDir.absolutePath}/$srcAssetFolder"
        ) {
            appContext.assets.list(srcAssetFolder)?.forEach {
                appContext.assets.open("$srcAssetFolder/$it").use { inputStream ->
                    inputStream.toFile(File(ensureDirExists(File(destFolder)), it))
                }
            }
        }

        /**
         * Executes the call synchronously, so it blocks the calling thread and lets IOException
         * propagate; it returns null for a null client or an unsuccessful response, which is
         * closed first, and on success the caller must close the body.
         */
        fun downloadFileWithDynamicUrlAsync(fileUrl: String, httpClient: OkHttpClient?): ResponseBody? {
            val response = httpClient?.newCall(Request.Builder().url(fileUrl).build())?.execute()
            if (response != null && !response.isSuccessful) {
                response.close()
                return null
            }
            return response?.body
        }

        private fun ensureDirExists(file: File): File {
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

        /**
         * Returns the android_asset URI only when the name is listed directly in the default asset
         * folder; any exception gives null.
         */
        private fun getFileUriFromAssets(filenameWithExtension: String): Uri? {
            try {
                val fileUrl = Uri.parse("file:///android_asset/$DEFAULT_SRC_FOLDER/$filenameWithExtension")
                val fileList = appContext.assets.list(DEFAULT_SRC_FOLDER)
                if (fileList?.contains(filenameWithExtension) == true) {
                    return fileUrl
                }
            } catch (e: Exception) {
                return null
            }
            return null
        }

        /**
         * Hashes filename with getLocalFilename and returns the file under filesDir/srcFolder only
         * if it exists.
         */
        fun getLocalFileFromPath(filename: String, srcFolder: String = DEFAULT_SRC_FOLDER): File? {
            return getFileUriFromStorage(getLocalFilename(filename), "${appContext.filesDir.absolutePath}/$srcFolder")
        }

        /**
         * Unlike getLocalFileFromPath, expects a name that is already hashed.
         */
        private fun getFileUriFromInternalStorage(filename: String, srcFolder: String = DEFAULT_SRC_FOLDER): File? {
            return getFileUriFromStorage(filename, "${appContext.filesDir.absolutePath}/$srcFolder")
        }

        private fun getFileUriFromStorage(filename: String, srcFolder: String): File? {
            try {
                val localFile = File(srcFolder, filename)
                if (localFile.exists()) return localFile
            } catch (e: Exception) {
                return null
            }
            return null
        }

        /**
         * Saves under the same hashed name that lookups compute, so getLocalFileFromPath(url)
         * finds the file later; toFile closes the body's byte stream.
         */
        fun saveToInternalStorage(body: ResponseBody, url: String) {
            val internalStorageDir = ensureDirExists(File("${appContext.filesDir.absolutePath}/$DEFAULT_SRC_FOLDER"))
            val inputStream = body.byteStream()
            inputStream.toFile(File("$internalStorageDir/${getLocalFilename(url)}"))
        }

        // Only looks the file up in assets or internal storage; nothing is loaded into the view.
        fun load(fileUrl: String, size: Int, imageView: ImageView) {
            val filename = getLocalFilename(fileUrl)
            getFileUriFromAssets(filename) ?: getFileUriFromInternalStorage(filename)
        }

        private fun getLocalFilename(url: String): String {
            // Example: "…/track.gpx" gives ".gpx" (4 chars), so the name is md5 + ".gpx", while
            // "…/data.json" gives ".json" (5 chars), which is dropped and leaves just the md5.
            val extension = ".${url.split(".").lastOrNull() ?: "unknown"}".let {
                if (it.length < 5) it else ""
            }
            return "${url.md5()}$extension"
        }

        /**
         * Returns a decoded Bitmap when the hashed name is in the asset folder, otherwise the
         * internal File or null; folder applies only to the asset lookup.
         */
        fun getImageToLoadByGlide(path: String?, folder: String = DEFAULT_SRC_FOLDER): Any? {
            if (path == null) return null
            val stream = try { appContext.assets.open("$folder/${getLocalFilename(path)}")} catch (e: Exception) { null }
            return if (stream != null) BitmapFactory.decodeStream(stream) else getLocalFileFromPath(path)
        }

        fun getGpxFile(path: String?, folder: String = DEFAULT_SRC_FOLDER): Gpx? {
            if (path.isNullOrBlank()) return null
            val stream = try { appContext.assets.open("$folder/${getLocalFilename(path)}")} catch (e: Exception) { null }
            return stream.let {
                if (it == null)
                    Gpx.parseGpx(getLocalFileFromPath(path))
                else
                    Gpx.parseGpx(it, "assets://$path")
            }
        }

        fun getLocalFilePath(path: String, srcFolder: String = DEFAULT_SRC_FOLDER): String? {
            var file = getLocalFileFromPath(path)
            if (file == null) file = try {
                val filename = getLocalFilename(path)
                val inputStream = appContext.assets.open("$srcFolder/$filename")
                File.createTempFile(filename, "", appContext.cacheDir).apply {
                    copyInputStreamToFile(inputStream)
                }
            } catch (e: Exception) { null }
            return file?.let { Uri.fromFile(it).toString() }
        }

        /**
         * Without a path, only the URL is opened, and nothing happens if that is blank too.
         */
        fun showPdf(path: String?, url: String?, preferInAppReader: Boolean = false) {
            if (path.isNullOrBlank()) {
                if (!url.isNullOrBlank()) {
                    IntentUtils.openPdfUrl(url)
                    startSafe(appContext, IntentUtils.openPdfUrl(url))
                }
                return
            }
            var pdfShown = false

            // The in-app reader only uses the internal-storage copy; if that is missing or
            // showPdfInApp returns false, the external viewer path runs.
            if (preferInAppReader) {
                val cachedPath = getLocalFileFromPath(path, DEFAULT_SRC_FOLDER)?.absolutePath
                if (!cachedPath.isNullOrBlank()) {
                    pdfShown = IntentUtils.showPdfInApp(cachedPath, path)
                }
            }

            if (!pdfShown) {
                val filename = getLocalFilename(path)
                val stream = try { appContext.assets.open("$DEFAULT_SRC_FOLDER/$filename")} catch (e: Exception) { null }
                val file = if (stream == null) getLocalFileFromPath(path) else {
                    // The prefix drops ".pdf" and the suffix adds it back, so the temp copy keeps
                    // a .pdf extension; the 32-character md5 prefix meets createTempFile's
                    // three-character minimum.
                    File.createTempFile(
                            filename.replace(".pdf", ""),
                            ".pdf",
                            appContext.cacheDir
                    ).also { it.copyInputStreamToFile(stream) }
                }
                file?.let {
                    // The file URI is handed over with the "<packageName>.fileprovider" authority.
                    FileUtils.openLocalPdf(Uri.fromFile(it).toString(), "${appContext.packageName}.fileprovider")
                }
            }
        }
    }
}
