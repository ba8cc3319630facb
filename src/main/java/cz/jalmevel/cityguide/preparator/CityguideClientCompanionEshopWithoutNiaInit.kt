/*
 * Function object that builds the CityguideClient for the e-shop service at the NIA
 * service-provider base URL. The appended slash is there because a Retrofit base URL must end in
 * one. The Moshi instance parses Date with a null-safe MyDateAdapter and handles Kotlin classes by
 * reflection. It also maps unrecognized PaymentState and EshopItemState strings to UNKNOWN instead
 * of throwing.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.model.EshopItemState
import cz.jalmevel.cityguide.model.PaymentState
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

internal object CityguideClientCompanionEshopWithoutNiaInit: () -> CityguideClient {

    /**
     * The client's built-in auth is off (hasAuth = false), and requests are authenticated through
     * AuthByIdInterceptor instead.
     */
    override fun invoke(): CityguideClient =
        CityguideClient.getInstance(
            url = RC.nia.serviceProviderBaseUrl + "/",
            converterFactory = MoshiConverterFactory.create(Moshi.Builder()
                .add(Date::class.java, MyDateAdapter().nullSafe())
                .add(KotlinJsonAdapterFactory())
                .add(PaymentState::class.java, EnumJsonAdapter.create(PaymentState::class.java).withUnknownFallback(
                    PaymentState.UNKNOWN))
                .add(EshopItemState::class.java, EnumJsonAdapter.create(EshopItemState::class.java).withUnknownFallback(
                    EshopItemState.UNKNOWN))
                .build()),
            hasAuth = false,
            customInterceptors = listOf(AuthByIdInterceptor())
        )
}
