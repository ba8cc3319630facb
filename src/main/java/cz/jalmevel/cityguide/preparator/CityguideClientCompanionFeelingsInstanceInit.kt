/*
 * Supplies a CityguideClient for the feelings base URL with RFC 3339 Date handling and hasProgress
 * set. Unlike the other initializers here, it reads hasAuth from RC.feelings.login_required on
 * each invoke instead of using a literal.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.RC
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

internal object CityguideClientCompanionFeelingsInstanceInit: () -> CityguideClient {

    override fun invoke(): CityguideClient =
        CityguideClient.getInstance(
            url = RC.feelings.baseUrl + "/",
            converterFactory = MoshiConverterFactory.create(Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .add(KotlinJsonAdapterFactory())
                .build()),
            hasAuth = RC.feelings.login_required,
            hasProgress = true
        )
}
