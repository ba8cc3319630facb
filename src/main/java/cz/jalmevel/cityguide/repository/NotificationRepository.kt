/*
 * Wraps the notification topic endpoint as LiveData resources. notificationConfig caches the
 * response body in NotificationPrefs and reads it back, while updateTopics and updateTopicsCall
 * send topic changes without caching.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.NotifBody
import cz.jalmevel.cityguide.model.NotifResponse
import cz.jalmevel.cityguide.model.TopicsRequest
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.NotificationPrefs
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkBoundResource
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

// todo split repos and local/remote data sources
class NotificationRepository {

    /**
     * Fetches the config by sending two empty topic sets, which changes no subscriptions. The
     * cached NotifBody is the body field of the network NotifResponse.
     */
    fun notificationConfig() = object : NetworkBoundResource<NotifBody, NotifResponse>() {
        override fun saveCallResult(res: NotifResponse) {
            // A null body skips the save, leaving any earlier stored value in place.
            res.body?.let {
                NotificationPrefs.setNotificationResponse(it)
            }
        }

        // Returns true for any cached value, so every use requests the network.
        override fun shouldFetch(data: NotifBody?): Boolean {
            // todo add expiration check and retry
            return true
        }

        override fun loadFromDb(): LiveData<NotifBody> = NotificationPrefs.getNotifivationResponseLiveData()

        override fun createCall(): LiveData<ApiResponse<NotifResponse>> {
            return CityguideClient.notificationInstance.updateTopics(TopicsRequest(emptySet(), emptySet()))
        }
    }.asLiveData()

    fun updateTopics(subscribedTopics: Set<String>, unsubscribedTopics: Set<String>) =
        object : NetworkOnlyResource<NotifResponse>() {
            override fun createCall(): LiveData<ApiResponse<NotifResponse>> =
                CityguideClient.notificationInstance.updateTopics(TopicsRequest(subscribedTopics, unsubscribedTopics))
        }.asLiveData()

    /**
     * Returns the client's updateTopicsCall result directly, with no resource wrapper or LiveData
     * conversion.
     */
    fun updateTopicsCall(subscribedTopics: Set<String>, unsubscribedTopics: Set<String>) =
        CityguideClient.notificationInstance.updateTopicsCall(TopicsRequest(subscribedTopics, unsubscribedTopics))
}
