/*
 * Supplies a client on c.clientBaseUrl whose bodies are converted as plain scalars such as String,
 * not parsed as JSON.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.c
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object CityguideClientSurveyInstance : () -> CityguideClient {
    override fun invoke(): CityguideClient = CityguideClient.getInstance(c.clientBaseUrl, ScalarsConverterFactory.create())
}
