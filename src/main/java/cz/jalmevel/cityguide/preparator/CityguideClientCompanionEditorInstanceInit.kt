/*
 * Supplies a CityguideClient for the editor base URL. It uses Moshi with an RFC 3339 Date adapter
 * and passes false as the third getInstance argument.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.RC
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

internal object CityguideClientCompanionEditorInstanceInit: () -> CityguideClient {

    /**
     * The appended slash gives the base URL the trailing "/" that Retrofit needs. nullSafe maps a
     * JSON null to a null Date.
     */
    override fun invoke(): CityguideClient =
            CityguideClient.getInstance(
                RC.editorBaseUrl + "/",
                MoshiConverterFactory.create(Moshi.Builder()
                        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                        .add(KotlinJsonAdapterFactory())
                        .build()),
                false,
            )
}
