/*
 * Loads the survey list each time reload is set, whatever value it gets, and splits the resulting
 * Resource into a loading flag and the latest loaded list. loading and allSurve2List both observe
 * the same result, so reading either one first creates the chain.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.repository.Survey2Repository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Survey2

class Survey2ViewModel: ViewModel() {
    val reload: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val offlineSurvey2List:
            LiveData<Resource<List<Survey2>>> by lazy {
                reload.switchMap {
                     Survey2Repository.loadSurvey2ListWithOfflineData()
                }
    }
    val loading: MediatorLiveData<Boolean> by lazy {
        return@lazy MediatorLiveData<Boolean>().also {
            // True only while the status is LOADING; a null resource gives false.
            it.addSource(offlineSurvey2List) {
                value ->
                it.postValue(value?.status == Status.LOADING)
            }
        }
    }
    val allSurve2List: MediatorLiveData<List<Survey2>> by lazy {
        MediatorLiveData<List<Survey2>>().also {
            it.addSource(offlineSurvey2List){ value ->
                if (value?.status != Status.LOADING){
                    value?.data?.let{ list->
                        it.postValue(list)
                    }
                }
            }
        }
    }
}
