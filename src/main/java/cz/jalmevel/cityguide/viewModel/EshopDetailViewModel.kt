/*
 * Loads one e-shop's detail keyed by eshopId. Each new id switches eshopRes to the repository's
 * detail resource. The eshopItem and refreshing mediators derive the item and a loading flag from
 * that one shared source.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.model.EshopDetailRes
import cz.jalmevel.cityguide.model.EshopItem
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class EshopDetailViewModel : ViewModel() {

    val eshopId: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val eshopRes: LiveData<Resource<EshopDetailRes>> by lazy {
        // A null id switches to an absent source, so nothing is fetched.
        eshopId.switchMap { if (it == null) AbsentLiveData.create<Resource<EshopDetailRes>>() else NiaRepository.eshopDetail(it) }
    }

    val eshopItem: MediatorLiveData<EshopItem> by lazy {
        MediatorLiveData<EshopItem>().apply {
            addSource(eshopRes) {
                // Skips loading emissions, and posts nothing when data or its item is null,
                // leaving the last item in place.
                if (it.status != Status.LOADING)
                    it.data?.eshopItem?.let {
                        postValue(it)
                    }
            }
        }
    }

    val refreshing: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(eshopRes) {
                // Posts true only while the status is LOADING, and false otherwise.
                postValue(it?.status == Status.LOADING)
            }
        }
    }
}
