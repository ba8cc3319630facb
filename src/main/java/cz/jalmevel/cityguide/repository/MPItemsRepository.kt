/*
 * Gives callers one LiveData entry point for each MP item operation: listing items, reporting
 * items and comments, creating, editing and deleting items, and reading and sending comments.
 * Every method uses the same pattern. An anonymous NetworkOnlyResource has a createCall override
 * that forwards the arguments to CityguideClient.mpInstance, and asLiveData() returns the wrapped
 * response as a Resource. The object has no fields, so no state is shared between calls and the
 * methods can be used in any order.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.model.MPItemsResponse
import cz.jalmevel.cityguide.model.MpCommentReq
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.model.MpReportReq
import cz.jalmevel.cityguide.model.MpReportVal
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

object MPItemsRepository {

    /**
     * isForUser defaults to false, which selects getMPItems. Passing true switches to
     * getMPItemsForUser with the same slugname. The choice is made inside createCall, when the
     * call is built.
     */
    fun fetchMpItems(slugname: String, isForUser: Boolean = false): LiveData<Resource<MPItemsResponse>> {
        return object : NetworkOnlyResource<MPItemsResponse>() {
            override fun createCall(): LiveData<ApiResponse<MPItemsResponse>> {
                return if (!isForUser) {
                    CityguideClient.mpInstance.getMPItems(slugname)
                } else {
                    CityguideClient.mpInstance.getMPItemsForUser(slugname)
                }
            }
        }.asLiveData()
    }

    /**
     * Unlike fetchMpItems, this passes the caller's URL string unchanged to getMPItemsCustomUrl,
     * with no slug and no user switch.
     */
    fun fetchMpItemsCustomUrl(customUrl: String): LiveData<Resource<MPItemsResponse>> {
        return object : NetworkOnlyResource<MPItemsResponse>() {
            override fun createCall(): LiveData<ApiResponse<MPItemsResponse>> {
                return CityguideClient.mpInstance.getMPItemsCustomUrl(customUrl)
            }
        }.asLiveData()
    }

    fun reportComment(id: Long, description: String): LiveData<Resource<MPItemResponse>> {
        return object : NetworkOnlyResource<MPItemResponse>() {
            override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
                // The report body pairs the target id with an MpReportVal that wraps the free-text
                // description. reportItem builds the same shape and differs only in the endpoint:
                // addMpCommentReport here, addMpReport there.
                val r = MpReportReq(
                    id = id,
                    MpReportVal(description),
                )
                return CityguideClient.mpInstance.addMpCommentReport(r)
            }
        }.asLiveData()
    }

    fun reportItem(id: Long, description: String): LiveData<Resource<MPItemResponse>> {
        return object : NetworkOnlyResource<MPItemResponse>() {
            override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
                val r = MpReportReq(
                    id = id,
                    MpReportVal(description),
                )
                return CityguideClient.mpInstance.addMpReport(r)
            }
        }.asLiveData()
    }

    /**
     * Deletion is addressed by id alone and answers with MPItemResponse, like the report, create
     * and edit operations.
     */
    fun deleteItem(id: Long): LiveData<Resource<MPItemResponse>> {
        return object : NetworkOnlyResource<MPItemResponse>() {
            override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
                return CityguideClient.mpInstance.deleteItem(id)
            }
        }.asLiveData()
    }

    /**
     * createItem and editItem both send the whole MPItem. They differ only in the endpoint called,
     * createMPItem versus editItem.
     */
    fun createItem(item: MPItem): LiveData<Resource<MPItemResponse>> {
        return object : NetworkOnlyResource<MPItemResponse>() {
            override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
                return CityguideClient.mpInstance.createMPItem(item)
            }
        }.asLiveData()
    }

    fun editItem(item: MPItem): LiveData<Resource<MPItemResponse>> {
        return object : NetworkOnlyResource<MPItemResponse>() {
            override fun createCall(): LiveData<ApiResponse<MPItemResponse>> {
                return CityguideClient.mpInstance.editItem(item)
            }
        }.asLiveData()
    }

    fun fetchComments(id: Long): LiveData<Resource<MpCommentsRes>> {
        return object : NetworkOnlyResource<MpCommentsRes>() {
            override fun createCall(): LiveData<ApiResponse<MpCommentsRes>> {
                return CityguideClient.mpInstance.getComments(id)
            }
        }.asLiveData()
    }

    /**
     * sendComment answers with MpCommentsRes, the same response type that fetchComments yields for
     * an item id.
     */
    fun sendComment(req: MpCommentReq): LiveData<Resource<MpCommentsRes>> {
        return object : NetworkOnlyResource<MpCommentsRes>() {
            override fun createCall(): LiveData<ApiResponse<MpCommentsRes>> {
                return CityguideClient.mpInstance.sendComment(req)
            }
        }.asLiveData()
    }
}
