/*
 * Shows a yard's waste types as editable quantity rows in a dynamic widget list, then passes the
 * chosen quantities on to the vehicle step. The flow state comes from the arguments or the saved
 * bundle. loadDetail fetches the yard detail and builds a WasteSelection from either restored
 * quantities or the existing submission. render turns that selection into widgets whose callbacks
 * change the selection and re-render. Each load, render and callback checks sameOwner first, and
 * any mismatch or failure goes to showError, which swaps the list for a message. A floating
 * confirm panel is attached in onActivityCreated, refreshed by updateButton and detached in
 * onDestroyView.
 */
package cz.jalmevel.cityguide.fragment.waste

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.cards.CardContentWidget
import cz.jalmevel.cityguide.model.WasteFlowState
import cz.jalmevel.cityguide.model.WasteYard
import cz.jalmevel.cityguide.repository.WasteRepository
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.utils.WasteAccess
import cz.jalmevel.cityguide.utils.WasteSelection
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.widget.WasteInfoWidget
import cz.jalmevel.cityguide.widget.WasteTypeWidget
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import java.util.UUID
import kotlin.math.roundToInt

class WasteSelectionFragment : BaseDynamicWidgetFragmentV2(false) {

    companion object {
        const val STATE_FLOW = "waste_flow_state"
        private const val STATE_EDITOR = "waste_selection_editor"
        private const val STATE_INPUT = "waste_selection_input"
        private const val ARG_RESULT_KEY = "waste_selection_result_key"
        private const val STATE_VEHICLE_RESULT_KEY = "waste_vehicle_result_key"

        /**
         * The result key is kept in the arguments, and confirmSelection later publishes the
         * selected flow state on it through the parent fragment manager.
         */
        fun newInstance(state: WasteFlowState, resultKey: String) =
            WasteSelectionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(STATE_FLOW, state)
                    putString(ARG_RESULT_KEY, resultKey)
                }
            }
    }

    private var flowState: WasteFlowState? = null
    /**
     * Generated once per instance and saved across recreation, so the listener registered in
     * onCreate matches the key handed to WasteVehicleFragment.
     */
    private lateinit var vehicleResultKey: String
    private var yard: WasteYard? = null
    private var selection: WasteSelection? = null
    /**
     * Editor id and raw input from saved state; loadDetail uses them once, then clears them.
     */
    private var restoredEditor: String? = null
    private var restoredInput: String? = null
    private var panel: View? = null
    private var button: MaterialButton? = null
    /**
     * True while yardDetail is in flight; it blocks a second load and disables confirming.
     */
    private var loading = false
    private val yardId get() = flowState?.yardId.orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.waste_selection_title)
        sectionTitle = title
        // A saved bundle wins over the arguments, so later changes such as confirmed quantities or
        // vehicle results survive recreation. If null was saved, flowState stays null and every
        // sameOwner check fails.
        flowState = if (savedInstanceState != null)
            savedInstanceState.getParcelable(STATE_FLOW)
        else arguments?.getParcelable(STATE_FLOW)
        restoredEditor = savedInstanceState?.getString(STATE_EDITOR)
        restoredInput = savedInstanceState?.getString(STATE_INPUT)
        vehicleResultKey =
            savedInstanceState?.getString(STATE_VEHICLE_RESULT_KEY) ?:
                "waste_vehicle_${UUID.randomUUID()}"
        // A vehicle-step result replaces flowState only when it belongs to the current owner and
        // this yard; any other result is ignored.
        parentFragmentManager.setFragmentResultListener(vehicleResultKey, this) { _, data ->
            val state = data.getParcelable<WasteFlowState>(STATE_FLOW)
            if (state != null && state.belongsTo(WasteAccess.currentOwner(), yardId)) {
                flowState = state
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.run {
            showToolbar(title = sectionTitle, showBack = true)
            handleBottomNavigation(false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a CoordinatorLayout root no panel is created, button stays null and updateButton
        // changes nothing.
        val root = w.rootView as? CoordinatorLayout ?: return
        panel = LayoutInflater.from(context)
            .inflate(R.layout.layout_saving_button, root, false)
        button = panel?.findViewById<MaterialButton>(R.id.savingButton)?.apply {
            layoutParams.height = getDp(56)
            cornerRadius = getDp(12)
            setText(R.string.waste_selection_confirm)
            setOnClickListener { confirmSelection() }
        }
        // Keeps the end of the list clear of the floating confirm panel.
        panel?.addOnLayoutChangeListener { changedView, _, _, _, _, _, _, _, _ ->
            val recyclerView = w.recyclerView
            recyclerView?.run {
                // Turning off clipToPadding lets rows scroll under the panel, while the bottom
                // padding lets the last row scroll fully above it. Padding is only reset when the
                // panel height differs, so repeated layout passes do not re-set it.
                if (clipToPadding) clipToPadding = false
                if (paddingBottom != changedView.height) {
                    setPadding(paddingLeft, paddingTop, paddingRight, changedView.height)
                }
            }
        }
        root.addView(panel)
        updateButton()
    }

    override fun showData() {
        // A non-null selection means the detail is already loaded, for example after the view was
        // recreated, so only the widgets are rebuilt.
        if (selection == null) loadDetail() else render()
    }

    override fun onResume() {
        super.onResume()
        // A mismatch on resume clears the selection through showError and offers no retry.
        if (!sameOwner()) {
            showError(R.string.waste_session_expired, false)
        }
    }

    private fun sameOwner() =
        flowState?.belongsTo(WasteAccess.currentOwner(), yardId) == true

    private fun loadDetail() {
        // Guards against a second request and against running before the view exists, since w and
        // viewLifecycleOwner are needed below.
        if (loading || view == null) return
        if (!sameOwner()) {
            showError(R.string.waste_session_expired, false)
            return
        }
        loading = true
        updateButton()
        w.showLoading()
        // LOADING emissions are skipped. The owner is checked again after the response because it
        // is read at call time, not when the request started.
        WasteRepository.yardDetail(yardId).observeOnceWhenFinished(viewLifecycleOwner) { resource ->
            if (resource.status == Status.LOADING) return@observeOnceWhenFinished
            loading = false
            w.hideLoading()
            if (!sameOwner()) {
                showError(R.string.waste_session_expired, false)
                return@observeOnceWhenFinished
            }
            val data = resource.data
            val detail = data?.body
            val loadedYard = detail?.collectionYard
            // A failed request gets a retry; access denial and an empty type list below do not.
            if (resource.status != Status.SUCCESS || loadedYard == null) {
                showError(R.string.waste_detail_error, true)
                return@observeOnceWhenFinished
            }
            if (!WasteAccess.canContinue(NiaPrefs.niaJWTTokenRes?.token, detail?.canAccess, false)) {
                showError(R.string.waste_access_denied, false)
                return@observeOnceWhenFinished
            }
            // This stops before yard is set, so a yard with no available types never shows an
            // empty list with a confirm button.
            if (WasteSelection.availableTypes(loadedYard.wasteTypes.orEmpty()).isEmpty()) {
                showError(R.string.waste_types_empty, false)
                return@observeOnceWhenFinished
            }
            yard = loadedYard
            val existing = detail?.wasteSubmission
            // Saved quantities are reused only when the saved submission id equals the server's.
            // When both are null, for example with no submission yet, they match and the saved
            // quantities are restored.
            val restoredFlow = flowState?.takeIf { it.submissionId == existing?.id }
            val restoreExisting =
                restoredFlow?.quantities != null && existing?.canEdit != false
            // Server items become quantities. Blank ids and non-finite or non-positive values are
            // dropped, and the rest are rounded and raised to at least 1: 0.3 becomes 1, 2.5
            // becomes 3, and -1 is dropped. With duplicate ids, toMap keeps the last one.
            val quantities = if (restoreExisting) restoredFlow!!.quantities!!
            else existing?.items.orEmpty().mapNotNull { item ->
                val id = item.wasteType?.id?.takeIf(String::isNotBlank) ?: return@mapNotNull null
                val value = item.value?.takeIf { it.isFinite() && it > 0 } ?: return@mapNotNull null
                id to value.roundToInt().coerceAtLeast(1)
            }.toMap()
            // A missing canEdit counts as editable.
            selection = WasteSelection(loadedYard.wasteTypes.orEmpty(), quantities, existing?.canEdit != false)
            flowState = flowState?.copy(
                submissionId = existing?.id,
                quantities = selection?.quantities,
                licensePlate = when {
                    // The plate from the restored state is kept only when its quantities were
                    // restored. Otherwise a non-blank associated plate is preferred over the
                    // submission's own plate.
                    restoreExisting -> flowState?.licensePlate
                    else -> existing?.associatedLicensePlate?.takeIf(String::isNotBlank)
                        ?: existing?.licensePlate
                },
                canEdit = existing?.canEdit != false,
            )
            // The open editor and its unsaved input are reapplied only together with restored
            // quantities. Both are then cleared so a later reload starts fresh.
            val restoredEditorId = if (restoreExisting) restoredEditor else null
            restoredEditorId?.let { id ->
                selection?.edit(id)
                restoredInput?.let { text -> selection?.updateInput(text) }
            }
            // Reads whichever editor edit actually opened, so focus goes to that row after
            // rendering.
            val restoredInputEditorId = selection?.editingId
            restoredEditor = null
            restoredInput = null
            render(focusWasteTypeId = restoredInputEditorId)
        }
    }

    internal fun render(focusWasteTypeId: String? = null) {
        // Does nothing until a selection exists.
        val selection = selection ?: return
        if (!sameOwner()) {
            showError(R.string.waste_session_expired, false)
            return
        }
        val items = MyDynamicWidgetListModel()
        W.baseTextWidget(getString(R.string.waste_selection_instruction)).apply {
            textColor = requireContext().getETColor(R.color.primaryEtColor)
            paddingTopPx = getDp(24)
            paddingBottomPx = getDp(24)
        }.also(items::add)
        if (!selection.canEdit) {
            WasteInfoWidget(R.string.waste_selection_readonly).apply {
                paddingBottomPx = getDp(16)
            }.also(items::add)
        }
        // Types without an id get no row. Each callback checks the owner again because it runs
        // later, on user input.
        selection.types.forEach { type ->
            val wasteTypeId = type.id ?: return@forEach
            WasteTypeWidget(
                type = type,
                selection = selection,
                onEdit = {
                    if (sameOwner()) {
                        selection.edit(wasteTypeId)
                        // Re-renders so the newly opened editor row receives focus.
                        render(focusWasteTypeId = wasteTypeId)
                    }
                },
                onRemoveItem = {
                    if (sameOwner()) {
                        selection.remove(wasteTypeId)
                        hideKeyboard()
                        render()
                    }
                },
                onQuantityChanged = { input ->
                    if (sameOwner()) {
                        selection.updateInput(input)
                        // Typing refreshes only the button, not the list, so the focused editor
                        // keeps its text and cursor.
                        updateButton()
                    }
                },
                onDone = {
                    if (sameOwner()) {
                        selection.finishEditing()
                        hideKeyboard()
                        render()
                    }
                },
                focusEditor = wasteTypeId == focusWasteTypeId,
            ).apply { paddingBottomPx = getDp(12) }.also(items::add)
        }
        w.adapter?.updateData(items)
        updateButton()
    }

    /**
     * Returns null when the owner no longer matches. Otherwise the live selection quantities
     * override the stored ones.
     */
    private fun currentFlowState() = if (sameOwner()) flowState?.let { current ->
        current.copy(quantities = selection?.quantities ?: current.quantities)
    } else null

    private fun updateButton() {
        // canConfirm is only trusted once a selection exists; a null selection leaves the button
        // disabled.
        val enabled = !loading && sameOwner() && selection?.canConfirm() == true
        button?.run {
            isEnabled = enabled
            isClickable = enabled
            alpha = if (enabled) 1f else 0.45f
            contentDescription = getString(when {
                // A null selection falls through to the confirm description while the button stays
                // disabled.
                selection?.canConfirm() == false -> R.string.waste_selection_required
                else -> R.string.waste_selection_confirm
            })
        }
    }

    private fun confirmSelection() {
        val selection = selection ?: return
        if (loading || !sameOwner() || !selection.canConfirm()) return
        // Closing the editor first commits any pending input into the quantities before they are
        // copied into the state.
        selection.finishEditing()
        val selectedState = currentFlowState() ?: return
        flowState = selectedState
        // The selection is sent to the caller's key before navigating, and flowState is updated to
        // match.
        arguments?.getString(ARG_RESULT_KEY)?.let { resultKey ->
            parentFragmentManager.setFragmentResult(
                resultKey,
                Bundle().apply { putParcelable(STATE_FLOW, selectedState) }
            )
        }
        hideKeyboard()
        // The vehicle fragment reports back on vehicleResultKey, which the listener from onCreate
        // receives.
        navigator?.navigate(
            WasteVehicleFragment.newInstance(selectedState, vehicleResultKey)
        )
    }

    private fun showError(message: Int, hasRetry: Boolean) {
        // Takes the snapshot before dropping the selection. On an owner mismatch this sets
        // flowState to null, so every later sameOwner check and retry fails as well.
        flowState = currentFlowState()
        selection = null
        yard = null
        hideKeyboard()
        w.adapter?.run {
            val items = MyDynamicWidgetListModel()
            WasteInfoWidget(message).apply {
                paddingTopPx = getDp(24)
            }.also(items::add)
            if (hasRetry) {
                CardContentWidget().apply {
                    title = getString(R.string.waste_retry)
                    isFirst = true
                    isLast = true
                    // A retry only loads when nothing is loading and the view exists.
                    onClickListener = View.OnClickListener { loadDetail() }
                }.also(items::add)
            }
            updateData(items)
        }
        updateButton()
    }

    internal fun hideKeyboard() {
        ((context?.getSystemService(Context.INPUT_METHOD_SERVICE)) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view?.windowToken, 0)
        view?.clearFocus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // This may store null, which onCreate then restores as a null flow state.
        outState.putParcelable(STATE_FLOW, currentFlowState())
        outState.putString(STATE_EDITOR, selection?.editingId)
        // The raw input is saved separately because it may not yet be committed into the
        // quantities.
        outState.putString(STATE_INPUT, selection?.input)
        outState.putString(STATE_VEHICLE_RESULT_KEY, vehicleResultKey)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        hideKeyboard()
        // The panel is removed explicitly because it was added to the root taken from w, and a new
        // one is inflated on the next onActivityCreated.
        val stalePanel = panel
        (stalePanel?.parent as? ViewGroup)?.removeView(stalePanel)
        panel = null
        button = null
        // Reset so a recreated view can start a new load.
        loading = false
        super.onDestroyView()
    }
}
