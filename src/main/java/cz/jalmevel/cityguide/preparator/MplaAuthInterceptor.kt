/*
 * Sets the Authorization header of every request to the raw value of RC.mpla.token, with no
 * prefix. Any Authorization value already on the request is replaced.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.RC
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Trida MplaAuthInterceptor vytvori dynamicky incerceptor.
 */
class MplaAuthInterceptor : Interceptor {

    override fun intercept(chain : Interceptor.Chain) : Response {
        val request = chain.request()

        val builder = request.newBuilder()
        val xApi = RC.mpla.token

        builder.header("Authorization", xApi)
        val response = chain.proceed(builder.build())

        return response
    }
}
