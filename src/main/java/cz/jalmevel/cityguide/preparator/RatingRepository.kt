/*
 * Exposes rating reads and writes to callers as LiveData of Resource, plus one blocking database
 * update of an Attribute. Each network method builds a fresh resource object on every call and
 * returns its LiveData, so callers observe the outcome rather than receiving it directly.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.model.MpRatingReq
import cz.jalmevel.cityguide.model.MpRatingVal
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

class RatingRepository {

    fun rating(guid: String): LiveData<Resource<Rating>> {
        return RatingResource(guid).asLiveData()
    }

    fun ratingComments(guid: String): LiveData<Resource<List<RatingComment>>> {
        return RatingCommentsResource(guid).asLiveData()
    }

    /**
     * The rating score and free-text description are passed through unchanged to the add-rating
     * resource.
     */
    fun addRating(guid: String, rating: Int, description: String): LiveData<Resource<ResponseBody>> {
        return AddRatingResource(
            guid, rating,
            description
        ).asLiveData()
    }

    /**
     * Blocks the calling thread until the DAO update finishes on the IO dispatcher; runBlocking
     * throws InterruptedException if that thread is interrupted.
     */
    @Throws(InterruptedException::class)
    fun updateRatingToDB(attribute: Attribute) = runBlocking {
        withContext(Dispatchers.IO) { DB.attributeDao().update(attribute) }
    }

    fun addMpRating(id: Long, rating: Double?, description: String): LiveData<Resource<MPItemResponse>> {
        return object : NetworkOnlyResource<MPItemResponse>() {
            override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
                // The request wraps the description, a fixed 1 and the nullable rating into
                // MpRatingVal, keyed by id.
                val req = MpRatingReq(id, MpRatingVal(description, 1, rating))
                return CityguideClient.mpInstance.addMpRating(req)
            }
        }.asLiveData()
    }
}
