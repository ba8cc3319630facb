/*
 * Backs an MPLA on-street parking flow in two stages: a price quote for a place and plate, then
 * processing a payment request. Each stage turns its inputs into one Resource stream from
 * MPLARepository and splits it into mediators for the value, a loading flag and an error. The two
 * stages share no state, and the payment stage calls the repository only when mplaPaymentReq holds
 * a non-null value. Every mediator is lazy and updates through postValue, so its values arrive
 * asynchronously on the main thread.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.MPLAPaymentReq
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MplaError
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.et_kutils.DoubleTrigger
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class MplaPriceViewModel : ViewModel() {

    // get price
    // ---------------
    val place by lazy { MutableLiveData<String>() }
    val plate by lazy { MutableLiveData<String>() }
    /**
     * DoubleTrigger combines both inputs into a pair. The repository is asked only once place and
     * plate are both non-null; for example, a set place with a still-null plate gives
     * AbsentLiveData.
     */
    val parkingRes by lazy {
        DoubleTrigger(
            place,
            plate
        )
            .switchMap {
                val place = it.first
                val plate = it.second

                if (place != null && plate != null) {
                    MPLARepository.getPriceOnStreet(place, plate)
                } else {
                    AbsentLiveData.create()
                }
            }
    }

    val parkigResVal by lazy {
        MediatorLiveData<MplaPriceRes>().apply {
            addSource(parkingRes) {

                // A null emission clears the price, while LOADING and failures keep the last
                // successful price visible. A SUCCESS posts its data even when that data is null.
                if (it != null && it.status == Status.SUCCESS) {
                    postValue(it.data)
                } else if (it == null) {
                    postValue(null)
                }
            }
        }
    }

    val loading by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(parkingRes) {
                postValue(it?.status == Status.LOADING)
            }
        }
    }


    val error by lazy {
        MediatorLiveData<MPError>().apply {
            addSource(parkingRes) {
                // A null emission posts nothing, so the last error remains.
                if (it != null) postParkingError(this, it)
            }
        }
    }

    /**
     * SUCCESS counts as clean here only when the response list is non-null. A SUCCESS without a
     * list falls through every branch and leaves the error unchanged.
     */
    private fun postParkingError(data: MediatorLiveData<MPError>, resource: Resource<MplaPriceRes>) {
        val e: MplaError? = TypeConvertors().mplaErrorFromJson(resource.message)

        if (resource.status == Status.LOADING || resource.status == Status.SUCCESS && resource.data?.list != null) {
            data.postValue(null)
        } else if (resource.status == Status.ERROR || resource.status == Status.ERROR_AUTHORIZATION) {
            data.postValue(
                MPError("Chyba", e?.error ?: "Neznámá chyba")
            )
        } else if (resource.status == Status.ERROR_CONNECTION) {
            data.postValue(MPError("Chyba", "Chyba připojení"))
        }
    }

    // process payment
// ---------------
    val mplaPaymentReq by lazy { MutableLiveData<MPLAPaymentReq?>() }
    /**
     * Setting null switches to AbsentLiveData. Each non-null value that is set starts a
     * processMplaPayment call.
     */
    val paymentRes by lazy { mplaPaymentReq.switchMap {
        if (it == null) {
            AbsentLiveData.create()
        } else {
            MPLARepository.processMplaPayment(it)
        }
    } }

    val loadingPayment by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(paymentRes) {
                postValue(it.status == Status.LOADING)
            }
        }
    }

    /**
     * Unlike the price errors, any ERROR or ERROR_AUTHORIZATION shows one fixed message asking the
     * user to pull down to refresh the price quote, whatever the server returned. A SUCCESS with
     * null data posts nothing.
     */
    private fun postPaymentError(data: MediatorLiveData<MPError>, resource: Resource<MPLAPaymentRes>) {
        val e: MplaError? = TypeConvertors().mplaErrorFromJson(resource.message)

        if (resource.status == Status.LOADING || resource.status == Status.SUCCESS && resource.data != null) {
            data.postValue(null)
        } else if (resource.status == Status.ERROR || resource.status == Status.ERROR_AUTHORIZATION) {
            data.postValue(
                MPError("Chyba", "Zkuste potažením směrem dolů obnovit cenovou nabídku.")
            )
        } else if (resource.status == Status.ERROR_CONNECTION) {
            data.postValue(MPError("Chyba", "Chyba připojení"))
        }
    }

    val errorPayment by lazy {
        MediatorLiveData<MPError>().apply { addSource(paymentRes) {
            postPaymentError(this, it)
        } }
    }


}
