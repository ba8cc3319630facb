/*
 * Wraps the MPLA endpoints of CityguideClient.mplaInstance as NetworkOnlyResources exposed through
 * asLiveData(). These cover the permission link, card lookup, on-street price, and payment
 * processing and lookup. The object holds no state, and each request is built from the given
 * arguments only when createCall runs.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.MPLAPaymentReq
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MplaCard
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.model.PermissionLinkRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

object MPLARepository {



    /**
     * email and the magic flag are forwarded unchanged to permissionLink.
     */
    fun getPermissionLink(email: String, magic: Boolean): LiveData<Resource<PermissionLinkRes>> {
        return object : NetworkOnlyResource<PermissionLinkRes>() {
            override fun createCall(): LiveData<ApiResponse<PermissionLinkRes>> {
                return CityguideClient.mplaInstance.permissionLink(email, magic)
            }
        }.asLiveData()
    }

    fun getCard(handleId: String): LiveData<Resource<MplaCard>> {
        return object : NetworkOnlyResource<MplaCard>() {
            override fun createCall(): LiveData<ApiResponse<MplaCard>> {
                return CityguideClient.mplaInstance.card(handleId)
            }
        }.asLiveData()
    }

    fun getPriceOnStreet(place: String, plate: String): LiveData<Resource<MplaPriceRes>> {
        return object : NetworkOnlyResource<MplaPriceRes>() {
            override fun createCall(): LiveData<ApiResponse<MplaPriceRes>> {
                // Arguments go to getPriceOnScreet in the same order, place then plate.
                return CityguideClient.mplaInstance.getPriceOnScreet(place,plate)
            }
        }.asLiveData()
    }

    fun processMplaPayment(mplaReq: MPLAPaymentReq): LiveData<Resource<MPLAPaymentRes>> {
        return object : NetworkOnlyResource<MPLAPaymentRes>() {

            override fun createCall(): LiveData<ApiResponse<MPLAPaymentRes>> {
                // Null email, piggyback, pan and index values are replaced by empty strings, so
                // the client receives only non-null values. mplaReq.id is passed as both of the
                // first two arguments.
                return CityguideClient.mplaInstance.processMplaPayment(mplaReq.id,mplaReq.id,mplaReq.email ?: "",mplaReq.piggyback ?: "", mplaReq.pan ?: "", mplaReq.index ?: "")
            }
        }.asLiveData()
    }

    /**
     * Looks up a payment by its id string and returns the same MPLAPaymentRes type as
     * processMplaPayment.
     */
    fun getMplaPayment(id: String): LiveData<Resource<MPLAPaymentRes>> {
        return object : NetworkOnlyResource<MPLAPaymentRes>() {
            override fun createCall(): LiveData<ApiResponse<MPLAPaymentRes>> {
                return CityguideClient.mplaInstance.getMplaPayment(id)
            }
        }.asLiveData()
    }
}
