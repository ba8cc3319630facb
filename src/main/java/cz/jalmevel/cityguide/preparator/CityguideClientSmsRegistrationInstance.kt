/*
 * Builds the SMS registration client on c.smsRegisterBaseURL, whose JSON is parsed by Moshi. Date
 * fields are read as RFC 3339 strings, a null date stays null, and Kotlin classes go through
 * reflection.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Moshi
import java.util.Date
import com.squareup.moshi.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.c
import retrofit2.converter.moshi.MoshiConverterFactory

internal object CityguideClientSmsRegistrationInstance : () -> CityguideClient {
    override fun invoke(): CityguideClient {

        val moshiBuilder = Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())

        return CityguideClient.getInstance(c.smsRegisterBaseURL, MoshiConverterFactory.create(moshiBuilder.add(KotlinJsonAdapterFactory()).build()), false)
    }
}
