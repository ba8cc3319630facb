/*
 * Creates a CityguideClient proxy from the shared CityguideClient.config.retrofit instead of
 * calling getInstance.
 */
package cz.jalmevel.cityguide.preparator

internal object CityguideClientCompanionInstanceInit: () -> CityguideClient {

    override operator fun invoke(): CityguideClient =
        CityguideClient.config.retrofit.create(CityguideClient::class.java)
}
