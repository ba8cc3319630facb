/*
 * Loads the payment history on demand. Setting loadData to true makes eshopRes switch to the
 * repository's payment history resource. The payments and refreshing mediators both observe
 * eshopRes to publish the payment list and a loading flag. Each property is created lazily on
 * first access.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.model.EshopCustomPaymentRes
import cz.jalmevel.cityguide.model.EshopPayment
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class EshopCustomPaymentViewModel : ViewModel() {

    val loadData: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    val eshopRes: LiveData<Resource<EshopCustomPaymentRes>> by lazy {
        // Any value other than true, including false or null, switches to an absent source, so no
        // request is made.
        loadData.switchMap { if (it != true) AbsentLiveData.create<Resource<EshopCustomPaymentRes>>() else NiaRepository.paymentHistory() }
    }

    val payments: MediatorLiveData<List<EshopPayment>> by lazy {
        MediatorLiveData<List<EshopPayment>>().apply {
            addSource(eshopRes) {
                // Loading emissions are skipped, and a null data or payments list posts nothing,
                // so the mediator keeps its previous list.
                if (it.status != Status.LOADING)
                    it.data?.payments?.let {
                        postValue(it)
                    }
            }
        }
    }

    val refreshing: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(eshopRes) {
                // Posts true only while the status is LOADING, and false for every other status or
                // a null resource.
                postValue(it?.status == Status.LOADING)
            }
        }
    }
}
