/*
 * Shows the summary of a waste drop-off selection (vehicle plate and waste items) for one
 * collection yard, submits it, and then shows the QR code of the user's dump card. showData starts
 * loadDetail, which fetches the yard detail, rebuilds the items and checks them against the
 * server's existing submission and the locally cached one, then calls render. The action widget
 * calls generateQr, which either submits through WasteSubmissionViewModel or, once confirmed,
 * calls openQr. The submission observer and onResume also lead to openQr, and a successful QR
 * result calls returnToYard. Every step first checks sameOwner against WasteAccess.currentOwner
 * and shows the expired-session error on a mismatch.
 */
package cz.jalmevel.cityguide.fragment.waste

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.cards.CardContentWidget
import cz.jalmevel.cityguide.fragment.cards.QrCodeDialogFragment
import cz.jalmevel.cityguide.model.CardType
import cz.jalmevel.cityguide.model.CardsRes
import cz.jalmevel.cityguide.model.WasteFlowState
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.repository.WasteRepository
import cz.jalmevel.cityguide.utils.WasteAccess
import cz.jalmevel.cityguide.utils.WasteSubmissionPrefs
import cz.jalmevel.cityguide.utils.WasteSubmissions
import cz.jalmevel.cityguide.utils.WasteSummary
import cz.jalmevel.cityguide.widget.WasteInfoWidget
import cz.jalmevel.cityguide.widget.WasteSummaryActionWidget
import cz.jalmevel.cityguide.widget.WasteSummaryCardWidget
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class WasteSummaryFragment : BaseDynamicWidgetFragmentV2(false) {

    companion object {

        /**
         * Argument key for the back stack entry id of the vehicle step; editWaste and returnToYard
         * read it with -1 as the missing value.
         */
        private const val ARG_VEHICLE_ENTRY = "waste_vehicle_back_stack_entry"
        /**
         * Request key that the QR dialog reports its result under; it is passed to showDialog and
         * listened for on childFragmentManager.
         */
        private const val QR_RESULT = "waste_summary_qr_result"

        fun newInstance(state: WasteFlowState, vehicleBackStackId: Int) = WasteSummaryFragment().apply {
            arguments = Bundle().apply {
                // Same key that onCreate and onSaveInstanceState use, so arguments and saved state
                // are read the same way.
                putParcelable("waste_flow_state", state)
                putInt(ARG_VEHICLE_ENTRY, vehicleBackStackId)
            }
        }
    }

    /**
     * Becomes null in showError after an owner mismatch; replaced by the accepted payload or by
     * the state restored from the server submission.
     */
    private var flowState: WasteFlowState? = null
    /**
     * Null means not loaded yet or cleared by showError, and showData then loads again instead of
     * rendering.
     */
    private var items: List<WasteSummary.Item>? = null
    private var loading = false
    /**
     * True once the backend accepted the payload or it matches the server or cached submission;
     * generateQr then opens the QR without submitting again.
     */
    private var confirmed = false
    /**
     * Pending QR request, retried by onResume and after loadDetail; openQr clears it only after
     * its resume and owner checks pass.
     */
    private var openQrWhenResumed = false
    private lateinit var submissionModel: WasteSubmissionViewModel
    /**
     * Mirrors the LOADING status of the submission result; it blocks Back, the edit cards and the
     * QR action.
     */
    private var submitting = false
    /**
     * True while the card list is fetched for the QR; it keeps openQr from adding a second
     * observer and shows the action widget as busy.
     */
    private var qrLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = getString(R.string.waste_summary_title)
        // Saved state wins over the arguments; because onSaveInstanceState stores null for another
        // owner, a restored fragment then fails sameOwner and shows the expired-session error.
        flowState = if (savedInstanceState != null) savedInstanceState.getParcelable<WasteFlowState>("waste_flow_state")
                else arguments?.getParcelable<WasteFlowState>("waste_flow_state")
        confirmed = savedInstanceState?.getBoolean("confirmed") == true
        openQrWhenResumed = savedInstanceState?.getBoolean("open_qr") == true
        // The view model is scoped to this fragment, so a running submission keeps its result
        // across view recreation.
        submissionModel = ViewModelProvider(this).get(WasteSubmissionViewModel::class.java)
        requireActivity().onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        // Back is blocked while a submission is running.
                        if (submitting) return

                        // Hand Back over to the remaining dispatcher callbacks.
                        isEnabled = false
                        // Disabling first keeps this callback from receiving the re-dispatched
                        // Back itself; it is enabled again so the next Back is checked again.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
        )
        // Result of the QR dialog shown by this summary.
        childFragmentManager.setFragmentResultListener(QR_RESULT, this) { _, bundle ->
            if (bundle.getBoolean("qr_error")) {
                // A QR error for the same owner is a plain QR problem; for another owner the
                // session is reported as expired.
                showMessage(if (sameOwner()) R.string.waste_qr_error else R.string.waste_session_expired)
            } else {
                returnToYard()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        submissionModel.result.observe(viewLifecycleOwner) { resource ->
            if (resource == null) return@observe

            // The toolbar Back button is hidden while the submission runs, matching the blocked
            // system Back.
            submitting = resource.status == Status.LOADING
            (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = !submitting)
            // Outcomes arriving after an owner change are not applied.
            if (!sameOwner()) {
                showError(R.string.waste_session_expired)
                return@observe
            }
            if (resource.status != Status.LOADING) {
                // Only final statuses are consumed; loading updates leave the result in place.
                submissionModel.consumeResult()
                if (resource.status == Status.SUCCESS) {
                    // Continue with the payload the backend accepted, not the local selection.
                    flowState = submissionModel.confirmed
                    confirmed = true
                    openQrWhenResumed = true
                    openQr()
                } else {
                    // Keep the summary visible so users can retry.
                    showMessage(R.string.waste_submit_error)
                }
            }
            // Rebuild so the action widget reflects the submission progress.
            if (items != null) render()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.run {
            showToolbar(title = sectionTitle, showBack = !submitting)
            handleBottomNavigation(false)
        }
    }

    /**
     * False when the flow state or its owner is missing, so lost state is treated like an expired
     * session.
     */
    private fun sameOwner() = flowState?.ownerId != null && flowState?.ownerId == WasteAccess.currentOwner()

    override fun onResume() {
        super.onResume()
        if (!sameOwner()) showError(R.string.waste_session_expired)
        else if (openQrWhenResumed) openQr()
    }

    override fun showData() {
        if (items == null) loadDetail() else render()
    }

    private fun loadDetail() {
        // The observer below needs viewLifecycleOwner, so no load starts without a view or while
        // one is running.
        if (loading || view == null) return
        // Verify we are in the right context first
        if (!sameOwner()) { showError(R.string.waste_session_expired); return }
        val state = flowState ?: return
        // A state without license plate or quantities cannot be summarized
        if (state.licensePlate.isNullOrBlank() || state.quantities == null) {
            showError(R.string.waste_summary_invalid)
            return
        }
        loading = true
        w.showLoading()

        val data = WasteRepository.yardDetail(state.yardId)
        data.observeOnceWhenFinished(viewLifecycleOwner) { resource ->

            // Waiting for server response ends when we get result.
            if (resource.status == Status.LOADING) return@observeOnceWhenFinished
            loading = false
            w.hideLoading()
            // Account can change while waiting; return before touching the restored flow
            if (!sameOwner()) { showError(R.string.waste_session_expired); return@observeOnceWhenFinished }

            val loadedYard = resource.data?.body?.collectionYard
            if (resource.status != Status.SUCCESS || loadedYard == null) {
                showError(R.string.waste_detail_error, true)
                return@observeOnceWhenFinished
            }
            // Only an explicit false denies access.
            if (resource.data?.body?.canAccess == false) { showError(R.string.waste_access_denied); return@observeOnceWhenFinished }

            // Recalculate the summary items from the selected quantities and the yard's waste types.
            val refreshedItems = WasteSummary.items(state.quantities, loadedYard.wasteTypes ?: emptyList()) ?: emptyList()
            if (refreshedItems.isEmpty()) {
                showError(R.string.waste_summary_invalid)
                return@observeOnceWhenFinished
            }
            // The accepted payload wins; otherwise the flow stays editable only if both sides
            // allow it, and a missing server flag counts as editable. Example: local canEdit true
            // and server canEdit false gives false.
            val latestState = submissionModel.confirmed ?: state.copy(canEdit = state.canEdit && resource.data?.body?.wasteSubmission?.canEdit != false)
            flowState = latestState

            // A read-only submission on the server must match the local selection.
            val existingSubmission = resource.data?.body?.wasteSubmission
            // Compared against the local selection in state, not latestState, so the accepted
            // payload cannot hide a mismatch.
            if (existingSubmission?.canEdit == false && !WasteSubmissions.matches(state, existingSubmission)) {
                showError(R.string.waste_selection_readonly)
                return@observeOnceWhenFinished
            }
            val cache = WasteSubmissionPrefs.read(state.ownerId, state.yardId)
            // && binds tighter than ||, so an earlier confirmation is kept; otherwise the cache
            // must have the same submission id, quantities and plate. Without a cache its
            // quantities are null while state.quantities is not, so the result is false.
            confirmed = confirmed || cache?.submission?.id == existingSubmission?.id && cache?.state?.quantities == state.quantities && cache?.state?.licensePlate == state.licensePlate
            // Update local flow if this is already known state.
            if (WasteSubmissions.matches(state, existingSubmission)) {
                confirmed = true
                // The restored state is cached together with the server submission for the cache
                // check above.
                flowState = WasteSubmissions.restore(state.ownerId, state.yardId, existingSubmission!!)
                WasteSubmissionPrefs.save(flowState!!, existingSubmission)
            }

            // Show the summary to the user.
            items = refreshedItems
            render()
            // Finishes a QR request that was pending before the view or fragment was recreated.
            if (openQrWhenResumed) openQr()
        }
    }

    /**
     * Builds the list from top to bottom: an optional read-only notice, the vehicle card, the
     * waste list card and the action widget.
     */
    private fun render() {
        // Never render another owner's data.
        if (!sameOwner()) { showError(R.string.waste_session_expired); return }
        val state = flowState ?: return
        w.adapter?.let {
            val list = MyDynamicWidgetListModel()
            if (!state.canEdit) list.add(WasteInfoWidget(R.string.waste_selection_readonly).apply { paddingTopPx = 24.dp })
            list.add(
                WasteSummaryCardWidget(
                        R.string.waste_summary_vehicle,
                        R.drawable.icon_auto_00,
                        listOf(WasteSummary.Item(getString(R.string.waste_summary_rz, state.licensePlate), "")),
                        state.canEdit && !submitting
                ) {
                    // A single pop, unlike editWaste, which pops back to the vehicle entry.
                    if (sameOwner() && !loading && !submitting) parentFragmentManager.popBackStack()
                }.apply { paddingTopPx = 24.dp; paddingBottomPx = 24.dp })
            list.add(
                WasteSummaryCardWidget(
                        R.string.waste_summary_list,
                        R.drawable.ic_waste_recycle,
                        items ?: emptyList(),
                        state.canEdit && !submitting
                ) { editWaste() })
            // The action is shown as busy during the submission or the card fetch; it calls
            // generateQr when used.
            list.add(WasteSummaryActionWidget(submitting || qrLoading, ::generateQr).apply { paddingTopPx = 32.dp; paddingBottomPx = 24.dp })
            it.updateData(list)
        }
    }

    private fun editWaste() {
        // The isStateSaved check avoids popping the back stack after the state has been saved.
        if (!sameOwner() || loading || submitting || flowState?.canEdit != true || parentFragmentManager.isStateSaved) return
        // Pop back to the waste selection, including the vehicle entry.
        arguments?.getInt(ARG_VEHICLE_ENTRY, -1)
                ?.takeIf { it >= 0 }
                ?.let { parentFragmentManager.popBackStack(it, FragmentManager.POP_BACK_STACK_INCLUSIVE) }
    }

    private fun generateQr() {
        // Nothing is submitted or opened while loading or before items exist.
        if (loading || submitting || !sameOwner() || items.isNullOrEmpty()) return
        val state = flowState ?: return
        // A confirmed payload is not submitted again.
        if (confirmed) {
            openQrWhenResumed = true
            openQr()
        } else {
            submissionModel.submit(state)
        }
    }

    private fun openQr() {
        // When not resumed, openQrWhenResumed stays set, so onResume retries the request.
        if (!isResumed || items == null || childFragmentManager.isStateSaved || !sameOwner()) return
        if (qrLoading) return
        // Cleared before the tag check, so an already open dialog also ends the pending request.
        openQrWhenResumed = false
        // The QR dialog is already shown.
        if (childFragmentManager.findFragmentByTag("dialog_card_qr_code") != null) return
        // sameOwner passed above, which needs a non-null flowState.
        val flow = flowState!!
        // Owner the QR is requested for; responses for another owner are rejected.
        val owner = flow.ownerId
        qrLoading = true
        // Re-rendered so the action widget shows qrLoading.
        render()
        val cardLiveData = NiaRepository.cards()
        // Observed by hand so it can be removed after the first usable answer.
        cardLiveData.observe(viewLifecycleOwner, object : Observer<Resource<CardsRes>> {
            override fun onChanged(resource: Resource<CardsRes>) {
                // Only a dump card with both a number and a QR scheme can produce a code.
                val dumpCard = resource.data?.cardsList?.firstOrNull { it.cardType == CardType.DUMP && !it.number.isNullOrBlank() && !it.qrCodeScheme.isNullOrBlank() }
                // Keep waiting while cards are still loading and no usable card is known yet.
                if (sameOwner() && dumpCard == null && resource.status == Status.LOADING) return

                cardLiveData.removeObserver(this)
                qrLoading = false
                // The owner can change while fetching the card; late responses must not open the QR for the wrong account.
                if (!sameOwner() || WasteAccess.currentOwner() != owner) { showError(R.string.waste_session_expired); return }

                render()
                if (dumpCard == null) {
                    showMessage(
                            // Success without a matching card and loading error require different user action
                            if (resource.status == Status.SUCCESS) R.string.waste_qr_no_card else R.string.waste_qr_offline
                    )
                    return
                }
                QrCodeDialogFragment.showDialog(
                        childFragmentManager,
                        dumpCard.totpSecret,
                        dumpCard.number,
                        dumpCard.qrCodeScheme!!,
                        null,
                        null,
                        QR_RESULT,
                        // Warning shown when any item is dangerous waste.
                        if (items?.any { it.dangerous == true } == true) getString(R.string.waste_qr_danger) else null,
                        owner
                )
            }
        })
    }

    /**
     * Returns to the screen below the vehicle step once the QR flow has finished.
     */
    private fun returnToYard() {
        if (parentFragmentManager.isStateSaved) return
        val back = arguments ?: return
        val vehicleId = back.getInt(ARG_VEHICLE_ENTRY, -1)
        // Back stack entry ids in order from bottom to top.
        val vehicleIds = (0 until parentFragmentManager.backStackEntryCount).map { parentFragmentManager.getBackStackEntryAt(it).id }

        // Pop everything from the entry just below the vehicle entry.
        vehicleIds.indexOf(vehicleId).takeIf { it > 0 }?.let { vehicleIndex ->
            parentFragmentManager.popBackStack(parentFragmentManager.getBackStackEntryAt(vehicleIndex - 1).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    private fun showMessage(message: Int) {
        // requireContext would throw when the fragment is detached, so the message is dropped
        // then.
        if (!isAdded) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.waste_notice_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun showError(message: Int, retry: Boolean = false) {
        // Clearing the items makes the next showData load again.
        items = null
        // Stale data from another account must not stay reachable.
        if (!sameOwner()) flowState = null
        w.adapter?.let {
            val list = MyDynamicWidgetListModel()
            list.add(WasteInfoWidget(message).apply { paddingTopPx = 24.dp })
            if (retry) list.add(
                CardContentWidget().apply {
                    title = getString(R.string.waste_retry)
                    isFirst = true
                    isLast = true
                    // Retry runs the whole load again, including the owner and state checks.
                    onClickListener = View.OnClickListener { loadDetail() }
                }
            )
            it.updateData(list)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the current owner's state is saved.
        outState.putParcelable("waste_flow_state", if (sameOwner()) flowState else null)
        outState.putBoolean("confirmed", confirmed)
        // Keeps a pending QR request across recreation.
        outState.putBoolean("open_qr", openQrWhenResumed)
        // The QR flag is saved but not qrLoading, so a restored fragment starts a new card fetch.
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // View-bound work ends with the view.
        loading = false
        qrLoading = false
        super.onDestroyView()
    }
}
