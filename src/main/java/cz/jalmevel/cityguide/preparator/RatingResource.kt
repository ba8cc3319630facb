/*
 * Network-only resource loading the rating summary for one guid from the rating client.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * Souhrn hodnocení (průměr a počet) položky podle guid
 */
class RatingResource(private val guid: String) : NetworkOnlyResource<Rating>() {
    /**
     * Overrides NetworkOnlyResource's request hook and returns the LiveData from
     * ratingInstance.getRating.
     */
    override fun createCall(): LiveData<ApiResponse<Rating>> {
        return CityguideClient.ratingInstance.getRating(guid)
    }
}
