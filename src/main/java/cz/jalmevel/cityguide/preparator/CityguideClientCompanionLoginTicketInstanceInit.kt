/*
 * Function object that builds the CityguideClient rooted at mppBaseUrl plus /api/. It uses
 * AuthByIdInterceptor, a null-safe MyDateAdapter for Date, and reflection for other Kotlin
 * classes.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.RC
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

internal object CityguideClientCompanionLoginTicketInstanceInit: () -> CityguideClient {

    /**
     * Arguments are positional up to the boolean true. nullSafe makes a JSON null become a null
     * Date rather than reaching MyDateAdapter.
     */
    override fun invoke(): CityguideClient =
        CityguideClient.getInstance(
            RC.general.mppBaseUrl + "/api/",
            MoshiConverterFactory.create(Moshi.Builder()
                .add(Date::class.java, MyDateAdapter().nullSafe())
                .add(KotlinJsonAdapterFactory())
                .build()),
            true,
            customInterceptors = listOf(AuthByIdInterceptor())
        )
}
