/*
 * Sends one waste submission for a flow state and publishes its outcome through result. submit
 * checks the state, builds the request from plate and quantities, marks loading and observes the
 * returned LiveData forever until a non-loading value arrives. While that call runs, source and
 * observer hold it, so a second submit is ignored and onCleared can detach it. A success that
 * carries a non-blank submission id becomes confirmed and is persisted. Any other outcome is
 * passed on or turned into an error, and consumeResult clears the published value.
 */
package cz.jalmevel.cityguide.fragment.waste

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.model.WasteFlowState
import cz.jalmevel.cityguide.model.WasteSubmission
import cz.jalmevel.cityguide.model.WasteSubmissionPayload
import cz.jalmevel.cityguide.model.WasteSubmissionReq
import cz.jalmevel.cityguide.model.WasteSubmissionRes
import cz.jalmevel.cityguide.model.WasteSubmissionValue
import cz.jalmevel.cityguide.repository.WasteRepository
import cz.jalmevel.cityguide.utils.WasteAccess
import cz.jalmevel.cityguide.utils.WasteSubmissionPrefs
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class WasteSubmissionViewModel(
    private val post: (String, WasteSubmissionReq) -> LiveData<Resource<WasteSubmissionRes>> = WasteRepository::submit,
    private val owner: () -> String? = WasteAccess::currentOwner,
    private val persist: (WasteFlowState, WasteSubmission) -> Unit = WasteSubmissionPrefs::save,
) : ViewModel() {

    val result = MutableLiveData<Resource<WasteSubmissionRes>>()

    private var source: LiveData<Resource<WasteSubmissionRes>>? = null
    private var observer: Observer<Resource<WasteSubmissionRes>>? = null
    var confirmed: WasteFlowState? = null
        private set

    fun submit(state: WasteFlowState) {
        // Skip while a request is running, for another owner's state, or when editing is closed.
        if (source != null || state.ownerId != owner() || !state.canEdit) return
        // A missing or blank plate returns before result is touched, so no loading state is shown.
        val plate = state.licensePlate?.takeIf(String::isNotBlank) ?: return
        // Null or empty quantities also return silently.
        val quantities = state.quantities?.takeIf { it.isNotEmpty() } ?: return

        val body = WasteSubmissionReq(
            WasteSubmissionPayload(
                licensePlate = plate,
                items = quantities.map { (type, value) ->
                    WasteSubmissionValue(type, value.toDouble())
                },
            )
        )
        // Loading is published before the call, so observers see progress even if post emits at
        // once.
        result.value = Resource.loading(null)
        val call = post(state.yardId, body)
        source = call
        val listener = object : Observer<Resource<WasteSubmissionRes>> {
            override fun onChanged(value: Resource<WasteSubmissionRes>) {
                // Loading emissions are ignored and the listener stays attached until a final
                // status arrives.
                if (value.status == Status.LOADING) return
                call.removeObserver(this)
                // Clearing source lets the next submit through.
                source = null
                observer = null

                // The owner changed while the request was running.
                if (state.ownerId != owner()) {
                    result.value = Resource.error("", null, null)
                    return
                }
                val submittedRecord = value.data?.body?.submission
                if (value.status == Status.SUCCESS &&
                    !submittedRecord?.id.isNullOrBlank()
                ) {
                    // Editing stays open unless the response sets canEdit to false; a null value
                    // keeps it true.
                    confirmed = state.copy(
                        submissionId = submittedRecord!!.id,
                        canEdit = submittedRecord.canEdit != false,
                    )
                    // The confirmed state is stored before result changes, so observers that react
                    // to the success can read it.
                    persist(confirmed!!, submittedRecord)
                    result.value = value
                } else {
                    // A success without a submission id is reported as an error.
                    result.value = if (value.status == Status.SUCCESS) {
                        Resource.error("", null, null)
                    } else {
                        value
                    }
                }
            }
        }
        observer = listener
        call.observeForever(listener)
    }

    fun consumeResult() {
        // A null value lets the screen mark the outcome as handled so it is not shown again.
        result.value = null
    }

    override fun onCleared() {
        // Only a request that is still pending has a listener left to detach.
        observer?.let { source?.removeObserver(it) }
    }
}
