// Stand-in for pl.gumyns retrofit_progress (not served here): the progress callback of a download or upload.
package pl.gumyns.retrofit_progress

fun interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long)
}
