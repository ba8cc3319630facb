// Stand-in for pl.gumyns retrofit_progress (not served here): reports the bytes read and written of requests whose progress header names a listener of the pool.
package pl.gumyns.retrofit_progress

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.ForwardingSink
import okio.ForwardingSource
import okio.buffer
import pl.gumyns.retrofit_progress.annotation.DownloadProgress
import pl.gumyns.retrofit_progress.annotation.UploadProgress

class ProgressInterceptor(private val pool: ProgressListenerPool) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val downloadId = request.header(DownloadProgress.HEADER)
        val uploadId = request.header(UploadProgress.HEADER)
        val downloadListener = pool.getListener(downloadId)
        val uploadListener = pool.getListener(uploadId)
        pool.remove(downloadId)
        pool.remove(uploadId)

        val builder = request.newBuilder()
            .removeHeader(DownloadProgress.HEADER)
            .removeHeader(UploadProgress.HEADER)
        val body = request.body
        if (uploadListener != null && body != null) {
            builder.method(request.method, ProgressRequestBody(body, uploadListener))
        }

        val response = chain.proceed(builder.build())
        val responseBody = response.body
        if (downloadListener == null || responseBody == null) return response
        return response.newBuilder().body(ProgressResponseBody(responseBody, downloadListener)).build()
    }

    private class ProgressResponseBody(private val body: ResponseBody, private val listener: ProgressListener) : ResponseBody() {
        private val source: BufferedSource by lazy {
            object : ForwardingSource(body.source()) {
                var total = 0L
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    if (read != -1L) total += read
                    listener.update(total, body.contentLength())
                    return read
                }
            }.buffer()
        }

        override fun contentType(): MediaType? = body.contentType()
        override fun contentLength(): Long = body.contentLength()
        override fun source(): BufferedSource = source
    }

    private class ProgressRequestBody(private val body: RequestBody, private val listener: ProgressListener) : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()
        override fun contentLength(): Long = body.contentLength()
        override fun writeTo(sink: BufferedSink) {
            val counting = object : ForwardingSink(sink) {
                var total = 0L
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    total += byteCount
                    listener.update(total, contentLength())
                }
            }.buffer()
            body.writeTo(counting)
            counting.flush()
        }
    }
}
