/*
 * Adds a bearer Authorization header to every request passing through an OkHttp interceptor,
 * reading the JWT from TicketProfiPrefs on each request.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.utils.TicketProfiPrefs

import okhttp3.Interceptor
import okhttp3.Response

class ReservationAuthInterceptorr : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
            .newBuilder()
            .header("Authorization", "Bearer ${TicketProfiPrefs.getResponse()?.jwt}")
            .build()

        return chain.proceed(request)
    }
}
