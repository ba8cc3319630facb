/*
 * Builds LiveData streams of Resource results for two waste endpoints: submitting a waste request
 * and loading a collection yard's detail. Each method wraps a single client call in a
 * NetworkOnlyResource and returns its asLiveData(). An IllegalArgumentException caught inside the
 * try becomes a LiveData that already holds an error Resource.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.jalmevel.cityguide.model.WasteSubmissionReq
import cz.jalmevel.cityguide.model.WasteSubmissionRes
import cz.jalmevel.cityguide.model.WasteYardDetailRes
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.utils.WasteAccess
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

object WasteRepository {

    fun submit(id: String, request: WasteSubmissionReq): LiveData<Resource<WasteSubmissionRes>> =
        try {
            object : NetworkOnlyResource<WasteSubmissionRes>() {
                override fun createCall(): LiveData<ApiResponse<WasteSubmissionRes>> =
                    CityguideClient.reservationNiaInstance.wasteSubmit(id, request)
            }.asLiveData()
        } catch (_: IllegalArgumentException) {
            // This error carries an empty message, while yardDetail's error carries a readable
            // one.
            MutableLiveData(Resource.error("", null, null))
        }

    fun yardDetail(id: String): LiveData<Resource<WasteYardDetailRes>> =
        try {
            object : NetworkOnlyResource<WasteYardDetailRes>() {
                /**
                 * The client is chosen only when createCall runs: a non-blank stored JWT token or
                 * any stored registration response selects the reservation NIA client, otherwise
                 * the public waste client.
                 */
                override fun createCall(): LiveData<ApiResponse<WasteYardDetailRes>> =
                    if (
                        WasteAccess.useAuthenticatedRequest(
                            token = NiaPrefs.niaJWTTokenRes?.token,
                            registered = NiaPrefs.niaRegRes != null,
                        )
                    ) {
                        CityguideClient.reservationNiaInstance.wasteYardDetail(id)
                    } else {
                        CityguideClient.wastePublicInstance.wasteYardDetail(id)
                    }
            }.asLiveData()
        } catch (_: IllegalArgumentException) {
            MutableLiveData(
                Resource.error("Nepodařilo se načíst detail sběrného dvora.", null, null)
            )
        }
}
