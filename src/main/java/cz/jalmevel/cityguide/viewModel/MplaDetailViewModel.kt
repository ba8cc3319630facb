/*
 * Exposes one MPLA payment's detail to the UI. Setting paymentId makes paymentRes fetch that
 * payment from MPLARepository, and three mediators split this single Resource stream into a
 * loading flag, the successful payment and a display error. All three observe the same lazily
 * built paymentRes, so one request feeds them all. Nothing is fetched until one of them is first
 * accessed and paymentId holds a value.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MplaError
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class MplaDetailViewModel : ViewModel() {

    val paymentId by lazy { MutableLiveData<String>() }

    /**
     * A null id switches to AbsentLiveData instead of calling the repository.
     */
    val paymentRes by lazy {
        paymentId.switchMap { id ->
            if (id == null) {
                AbsentLiveData.create()
            } else {
                MPLARepository.getMplaPayment(id)
            }
        }
    }

    val loading by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(paymentRes) {
                postValue(it.status == Status.LOADING)
            }
        }
    }

    val paymentResVal by lazy {
        MediatorLiveData<MPLAPaymentRes>().apply {
            addSource(paymentRes) {
                // LOADING and ERROR emissions, and a SUCCESS with null data, leave the last posted
                // payment in place.
                if (it.status == Status.SUCCESS && it.data != null) {
                    postValue(it.data)
                }
            }
        }
    }

    val error by lazy {
        MediatorLiveData<MPError>().apply { addSource(paymentRes) { postError(this, it) } }
    }

    /**
     * The message is parsed as an MplaError only for its error text; if parsing gives null, the
     * generic unknown-error text is shown. A SUCCESS with null data, or any status not listed
     * here, posts nothing, so the previous error stays.
     */
    private fun postError(data: MediatorLiveData<MPError>, resource: Resource<MPLAPaymentRes>) {
        val e: MplaError? = TypeConvertors().mplaErrorFromJson(resource.message)

        if (resource.status == Status.LOADING || resource.status == Status.SUCCESS && resource.data != null) {
            data.postValue(null)
        } else if (resource.status == Status.ERROR || resource.status == Status.ERROR_AUTHORIZATION) {
            data.postValue(
                MPError("Chyba", e?.error ?: "Neznámá chyba")
            )
        } else if (resource.status == Status.ERROR_CONNECTION) {
            data.postValue(MPError("Chyba", "Chyba připojení"))
        }
    }

}
