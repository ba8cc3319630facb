/*
 * Supplies a CityguideClient for the editor base URL, using MpItemDateAdapter for dates and
 * fallback decoding for the three MP enums. It is the only initializer here that sets hasAuthById,
 * and it also sets hasAuth and hasProgress to true.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.model.MPActionType
import cz.jalmevel.cityguide.model.MPAuthorizationType
import cz.jalmevel.cityguide.model.MPParamsType
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

internal object CityguideClientCompanionMpInstanceInit: () -> CityguideClient {

    /**
     * Unknown strings map to UNKNOWN for params and actions. An unknown authorization type falls
     * back to NO_AUTHORIZATION, so it cannot be told apart from an explicit NO_AUTHORIZATION
     * value.
     */
    override fun invoke(): CityguideClient =
        CityguideClient.getInstance(
            RC.editorBaseUrl + "/",
            MoshiConverterFactory.create(Moshi.Builder()
                .add(Date::class.java, MpItemDateAdapter().nullSafe())
                .add(KotlinJsonAdapterFactory())
                .add(MPParamsType::class.java, EnumJsonAdapter.create(MPParamsType::class.java).withUnknownFallback(
                    MPParamsType.UNKNOWN))
                .add(MPAuthorizationType::class.java, EnumJsonAdapter.create(MPAuthorizationType::class.java).withUnknownFallback(
                    MPAuthorizationType.NO_AUTHORIZATION))
                .add(MPActionType::class.java, EnumJsonAdapter.create(MPActionType::class.java).withUnknownFallback(
                    MPActionType.UNKNOWN))
                .build()),
            hasAuth = true,
            hasAuthById = true,
            hasProgress = true
        )
}
