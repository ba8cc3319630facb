/*
 * Network-only resource that posts a star rating and text for one item guid through the rating
 * client, expecting a raw ResponseBody back.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import okhttp3.ResponseBody

/**
 * Odešle hodnocení (počet hvězdiček a text) položky podle guid
 */
class AddRatingResource(
    private val guid: String,
    private val rating: Int,
    private val description: String
) : NetworkOnlyResource<ResponseBody>() {
    /**
     * Overrides NetworkOnlyResource's request hook. It passes the constructor values unchanged to
     * ratingInstance.addRating and returns that call's LiveData of ApiResponse.
     */
    override fun createCall(): LiveData<ApiResponse<ResponseBody>> {
        return CityguideClient.ratingInstance.addRating(guid, rating, description)
    }
}
