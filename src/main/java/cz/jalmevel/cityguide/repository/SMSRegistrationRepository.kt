/*
 * Exposes the SMS registration endpoints of CityguideClient.smsRegistrationInstance as LiveData
 * streams of Resource values. Each method builds a new anonymous NetworkOnlyResource whose
 * createCall issues a single request. asLiveData then hands the result to observers as a Resource
 * instead of the raw ApiResponse. Nothing is stored locally, and this class imposes no order
 * between the calls.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CodeVerifyReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationError
import cz.jalmevel.cityguide.preparator.SMSRegistrationReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationResp
import cz.jalmevel.cityguide.preparator.SMSRegistrationTopics
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

/**
 * Has no fields, so separate instances behave the same and all share the client's instance.
 */
class SMSRegistrationRepository {
    fun topics() : LiveData<Resource<SMSRegistrationTopics>> =
        object : NetworkOnlyResource<SMSRegistrationTopics>() {
            override fun createCall(): LiveData<ApiResponse<SMSRegistrationTopics>> =
                CityguideClient.smsRegistrationInstance.smsRegistrationTopics()
        }.asLiveData()

    /**
     * The request object is captured by the anonymous resource and sent only when createCall runs.
     */
    fun registration(smsRegistrationReq : SMSRegistrationReq) : LiveData<Resource<SMSRegistrationResp>> =
        object : NetworkOnlyResource<SMSRegistrationResp>() {
            override fun createCall(): LiveData<ApiResponse<SMSRegistrationResp>> =
                CityguideClient.smsRegistrationInstance.smsRegistration(smsRegistrationReq)
        }.asLiveData()

    fun codeVerify(codeVerifyReq: CodeVerifyReq) : LiveData<Resource<SMSRegistrationResp>> =
        object : NetworkOnlyResource<SMSRegistrationResp>() {
            override fun createCall(): LiveData<ApiResponse<SMSRegistrationResp>> =
                CityguideClient.smsRegistrationInstance.verifyCode(codeVerifyReq)
        }.asLiveData()

    /**
     * Logout sends the same CodeVerifyReq type as codeVerify, but its result is typed as
     * SMSRegistrationError, so observers read the outcome from that type rather than from
     * SMSRegistrationResp.
     */
    fun logout(codeVerifyReq: CodeVerifyReq) : LiveData<Resource<SMSRegistrationError>> =
        object : NetworkOnlyResource<SMSRegistrationError>() {
            override fun createCall(): LiveData<ApiResponse<SMSRegistrationError>> =
                CityguideClient.smsRegistrationInstance.logout(codeVerifyReq)
        }.asLiveData()
}
