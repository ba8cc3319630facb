/*
 * Builds a client for the public OpenWeatherMap 2.5 data API at a fixed plain-HTTP URL, with
 * hasAuth false. Responses are parsed by Moshi, with Date fields read as RFC 3339 strings.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Moshi
import java.util.Date
import com.squareup.moshi.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

internal object CityguideClientWeatherInstance : () -> CityguideClient {
    override fun invoke(): CityguideClient {

        val moshiBuilder = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())

        return CityguideClient.getInstance(url = "http://api.openweathermap.org/data/2.5/",
                converterFactory = MoshiConverterFactory.create(moshiBuilder.add(KotlinJsonAdapterFactory()).build()),
                hasAuth = false)
    }
}
