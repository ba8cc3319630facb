/*
 * Supplies a CityguideClient for the rating base URL with RFC 3339 Date conversion and hasAuth set
 * to true.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.RC
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

internal object CityguideClientCompanionRatingInstanceInit: () -> CityguideClient {

    /**
     * The Date adapter is registered after a KotlinJsonAdapterFactory and is still used, since
     * that factory declines non-Kotlin classes such as Date.
     */
    override operator fun invoke(): CityguideClient =
        CityguideClient.getInstance(
            RC.ratingBaseUrl + "/",
            MoshiConverterFactory.create(Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .add(KotlinJsonAdapterFactory())
                .build()),
            hasAuth = true
        )
}
