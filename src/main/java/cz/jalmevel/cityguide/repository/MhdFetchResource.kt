/*
 * Network-only resource that fetches a transit feed from a caller-supplied url. The feed is parsed
 * into CityguidePreparatorResponse, the same type used for the main import.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * Načte aktuální data MHD (odjezdy, polohy) ve formátu importu z url
 */
class MhdFetchResource(private val url: String) : NetworkOnlyResource<CityguidePreparatorResponse>() {
    /**
     * Uses the default CityguideClient.instance rather than the rating client and passes url to
     * fetchMhd unchanged.
     */
    override fun createCall(): LiveData<ApiResponse<CityguidePreparatorResponse>> {
        return CityguideClient.instance.fetchMhd(url)
    }
}
