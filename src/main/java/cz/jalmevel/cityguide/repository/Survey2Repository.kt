/*
 * Loads surveys from the server, either straight through or mirrored into the local survey2 table,
 * sends answers and stores local edits. loadSurvey2 is network only.
 * loadSurvey2ListWithOfflineData fetches on every call, and saveCallResult replaces the stored
 * rows while keeping the geolocation unlocked flag of surveys that loadAllUnlocked returned
 * before. loadFromDb then emits the table. updateSurvey writes to the same table that the offline
 * list reads.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.localDB
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkBoundResource
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.tickets.Survey2ListRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Survey2Repository {
    fun loadSurvey2() : LiveData<Resource<Survey2ListRes>> =
        object : NetworkOnlyResource<Survey2ListRes>() {
            override fun createCall(): LiveData<ApiResponse<Survey2ListRes>> =
                CityguideClient.survey2Instance.getSurvey2()
        }.asLiveData()

    fun loadSurvey2ListWithOfflineData() : LiveData<Resource<List<Survey2>>> =
        object : NetworkBoundResource<List<Survey2>, Survey2ListRes>() {
            override fun saveCallResult(item: Survey2ListRes) {
                // With no body or no list, the method returns before any delete or insert, so
                // stored surveys stay as they were.
                val data = item.body?.list ?: return

                // Read before deleteNotInAll and insertAll, so it holds the rows as they were
                // before this response.
                val existingTickets = getAppContext().localDB.survey2Dao()?.loadAllUnlocked()

                // Removes stored surveys whose id is not in the server list. For example, stored
                // ids a, b, c and server ids b, c, d leave only b and c.
                getAppContext().localDB.survey2Dao().deleteNotInAll(data.map { it.id })

                //set geolocation_unlocked to true
                existingTickets?.forEach { surveyOld ->
                    data.firstOrNull { surveyNew -> surveyNew.id == surveyOld.id }?.geolocationUnlocked = true
                }
                // Writes the server list with the carried-over flags. In the example above, b and
                // c keep their unlocked flag if they had it before.
                getAppContext().localDB.survey2Dao().insertAll(data)
            }

            override fun shouldFetch(data: List<Survey2>?): Boolean {
                // Returns true whatever the cached data is, so every call makes a network request.
                return true
            }

            override fun createCall(): LiveData<ApiResponse<Survey2ListRes>> =
                CityguideClient.survey2Instance.getSurvey2()

            override fun loadFromDb(): LiveData<List<Survey2>> {
                return getAppContext().localDB.survey2Dao().loadAll()
            }
        }.asLiveData()

    /**
     * Posts the answers for survey id. The return type is inferred from asLiveData, with a
     * BaseError body.
     */
    fun sendAnswer(list: List<Survey2AnswerData>, id : String) =
        object : NetworkOnlyResource<BaseError>() {
            override fun createCall(): LiveData<ApiResponse<BaseError>> =
                CityguideClient.survey2Instance.sendSurvey2Answer(list, id)
        }.asLiveData()

    fun updateSurvey(survey2: Survey2) {
        // Returns at once. The update runs in a fresh Dispatchers.IO scope, so callers get no
        // signal when it finishes.
        CoroutineScope(Dispatchers.IO).launch {
            getAppContext().localDB.survey2Dao()?.update(survey2)
        }
    }
}
