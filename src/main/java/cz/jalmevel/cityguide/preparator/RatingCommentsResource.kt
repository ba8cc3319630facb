/*
 * Network-only resource that fetches the comments on an item's rating, by guid, from the rating
 * client.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

/**
 * Komentáře k hodnocení položky podle guid (nejvýše [limit] nejnovějších)
 */
class RatingCommentsResource(private val guid: String, private val limit: Int = Int.MAX_VALUE) : NetworkOnlyResource<List<RatingComment>>() {
    /**
     * Passes guid and limit unchanged. With no limit given, Int.MAX_VALUE (2147483647) is sent.
     */
    override fun createCall(): LiveData<ApiResponse<List<RatingComment>>> {
        return CityguideClient.ratingInstance.getRatingComments(guid, limit)
    }
}
