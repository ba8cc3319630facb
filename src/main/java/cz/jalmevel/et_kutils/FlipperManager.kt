/*
 * No-op hooks: init does nothing; the interceptor hook returns its builder.
 */
package cz.jalmevel.et_kutils

import android.app.Application
import okhttp3.OkHttpClient

object FlipperManager {
    fun init(app: Application) = Unit
    fun addFlipperInterceptor(httpClientBuilder: OkHttpClient.Builder) = httpClientBuilder
}
