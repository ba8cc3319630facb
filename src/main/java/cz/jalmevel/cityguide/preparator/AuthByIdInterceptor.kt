/*
 * OkHttp interceptor that copies each outgoing request, adds identification headers and then
 * passes the copy down the chain.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.PushNotificationService
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class AuthByIdInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // runBlocking holds the calling OkHttp thread until getIdToken returns. The string
        // template turns whatever it returns, null included, into header text.
        runBlocking { builder.header("InstanceId", "${PushNotificationService.getIdToken()}") }
        // InstanceIdOld and EId are added only when their stored preference is non-null.
        CityguidePrefs.syncInstanceIdToken?.let { builder.header("InstanceIdOld", "$it") }
        builder.header("CustomerId", "${RC.general.customerId}")
        CityguidePrefs.eIdToken?.let { builder.header("EId", it) }
        return chain.proceed(builder.build())
    }
}
