package cz.jalmevel.cityguide.preparator

internal object CityguideClientCompanionInstanceClosure2: () -> CityguideClient {

    override operator fun invoke(): CityguideClient =
        CityguideClient.config.retrofit.create(CityguideClient::class.java)
}
