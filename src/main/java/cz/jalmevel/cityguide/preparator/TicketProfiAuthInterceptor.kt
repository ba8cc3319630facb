/*
 * Adds a Bearer Authorization header to each outgoing request, reading the JWT from
 * TicketProfiPrefs again for every call before proceeding.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import okhttp3.Interceptor
import okhttp3.Response

class TicketProfiAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().newBuilder()
        url.header("Authorization", "Bearer " + TicketProfiPrefs.getResponse()?.jwt)
        return chain.proceed(url.build())
    }
}
