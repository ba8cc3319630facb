/*
 * Adds an Authorization header of "Api " plus OneSignalUtils.getId() to each request passing
 * through this interceptor, then continues the OkHttp chain with it.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.utils.OneSignalUtils
import okhttp3.Interceptor
import okhttp3.Response

class OneSignalAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        request.header("Authorization", "Api ${OneSignalUtils.getId()}")
        return chain.proceed(request.build())
    }
}
