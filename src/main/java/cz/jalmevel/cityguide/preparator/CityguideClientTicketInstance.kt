/*
 * Builds the ticket client for the /api/ path under RC.general.mppBaseUrl, with hasAuth set and
 * AuthByIdInterceptor added. JSON is parsed by Moshi with Kotlin reflection.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.RC
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

internal object CityguideClientTicketInstance : () -> CityguideClient {
    override fun invoke(): CityguideClient {
        val moshiBuilder = Moshi.Builder()
                .add(Date::class.java, MyDateAdapter().nullSafe())

        return CityguideClient.getInstance(url = "${RC.general.mppBaseUrl}/api/",
                converterFactory = MoshiConverterFactory.create(moshiBuilder.add(KotlinJsonAdapterFactory()).build()),
                hasAuth = true,
                customInterceptors = listOf(AuthByIdInterceptor()))

    }
}
