/*
 * Runs a vehicle-choice step inside a waste flow. onCreate loads the stored plates for the flow's
 * owner and merges in the plate the flow already carries. showData rebuilds the whole widget list
 * from the WasteVehicles object after every change. Each action first checks that the flow's owner
 * still equals WasteAccess.currentOwner(); when it doesn't, the state is dropped and an expired
 * message replaces the list. Edits are saved through WasteVehiclePrefs only when the flow allows
 * editing, and publish returns the updated flow state to the caller as a fragment result under the
 * key given to newInstance.
 */
package cz.jalmevel.cityguide.fragment.waste

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.WasteFlowState
import cz.jalmevel.cityguide.utils.WasteAccess
import cz.jalmevel.cityguide.utils.WasteVehiclePrefs
import cz.jalmevel.cityguide.utils.WasteVehicles
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.widget.WasteInfoWidget
import cz.jalmevel.cityguide.widget.WasteVehicleInputWidget
import cz.jalmevel.cityguide.widget.WasteVehicleWidget
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

/**
 * Fáze "Výběr vozidla". Spravuje pouze množinu všech SPZ ze správného účtu a aktuální výběr.
 * Potvrzení tlačítkem přepne Fragment na `WasteSummaryFragment`.
 */
class WasteVehicleFragment : BaseDynamicWidgetFragmentV2(
    false,
) {
    /**
     * Taken from saved state in preference to arguments, and set to null once the owner check
     * fails, which also keeps the button disabled.
     */
    private var flowState: WasteFlowState? = null
    /**
     * Text of the add field, kept across recreation under STATE_INPUT.
     */
    private var input: String = ""
    /**
     * Message for the last rejected add; any other add result resets it to null.
     */
    private var inputError: String? = null
    private var vehicles: WasteVehicles? = null
    /**
     * Belong to the view lifecycle: created in onActivityCreated and cleared in onDestroyView.
     */
    private var panel: View? = null
    private var button: MaterialButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = getString(R.string.waste_vehicle_title)

        // Saved state wins even when it holds a null flow, so a session saved after an owner
        // mismatch stays expired instead of reviving from arguments.
        flowState = if (savedInstanceState != null) savedInstanceState.getParcelable(ARG_FLOW)
            else arguments?.getParcelable(ARG_FLOW)
        input = savedInstanceState?.getString(STATE_INPUT) ?: ""

        // With no flow or a different owner, vehicles stays null and showData shows the expired
        // message.
        val state = flowState?.takeIf { sameOwner() } ?: return
        val storedPlates = WasteVehiclePrefs.read(state.ownerId).toMutableList()
        // A plate that normalizes to an empty string counts as no plate.
        val fallbackPlate = state.licensePlate?.let { WasteVehicles.normalize(it) }
            ?.takeIf { it.isNotEmpty() }
        // Makes the flow's current plate appear in the list even when prefs lack it; read-only
        // flows show it without writing it back.
        if (fallbackPlate != null && fallbackPlate !in storedPlates) {
            storedPlates += fallbackPlate
            if (state.canEdit) WasteVehiclePrefs.save(state.ownerId, storedPlates)
        }
        vehicles = WasteVehicles(storedPlates, fallbackPlate, state.canEdit)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(title = sectionTitle, showBack = true)
            handleBottomNavigation(false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The button panel is added only when the root is a CoordinatorLayout; otherwise there is
        // no way to confirm.
        val coordinator = w.rootView as? CoordinatorLayout ?: return
        panel = LayoutInflater.from(context).inflate(R.layout.layout_saving_button, coordinator, false)
        button = panel?.findViewById(R.id.savingButton)
        button?.apply {
            layoutParams.height = getDp(56)
            cornerRadius = getDp(12)
            setText(R.string.waste_vehicle_continue)
            setOnClickListener { confirmVehicle() }
        }
        // Keeps the list's bottom padding equal to the panel height so the last row can scroll
        // above the button; the checks skip setting values that are already in place.
        panel?.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            w.recyclerView?.apply {
                if (clipToPadding) clipToPadding = false
                if (paddingBottom != view.height) {
                    setPadding(paddingLeft, paddingTop, paddingRight, view.height)
                }
            }
        }
        coordinator.addView(panel)
        updateButton()
    }

    override fun onResume() {
        super.onResume()
        // If the owner changed while paused, redraws to show the expired state; otherwise the
        // content is left unchanged.
        if (!sameOwner()) showData()
    }

    /**
     * Two null owner ids do not count as a match.
     */
    private fun sameOwner(): Boolean = flowState?.ownerId != null && flowState?.ownerId == WasteAccess.currentOwner()

    override fun showData() {
        val rows = MyDynamicWidgetListModel()
        if (!sameOwner()) {
            // Clearing both makes every later action return early.
            vehicles = null
            flowState = null
            rows.add(WasteInfoWidget(R.string.waste_session_expired).apply { paddingTopPx = getDp(24) })
        } else vehicles?.let { list ->
                rows.add(W.baseTextWidget(getString(R.string.waste_vehicles_title)).apply {
                    textSize = getSp(28f)
                    typeface = android.graphics.Typeface.BOLD
                    accessibilityIsHeader = true
                    paddingTopPx = getDp(24)
                })
                rows.add(W.baseTextWidget(getString(R.string.waste_vehicles_instruction))
                    .apply { paddingBottomPx = getDp(24) })
                if (list.canEdit) {
                    rows.add(
                        WasteVehicleInputWidget(
                            input = input,
                            error = inputError,
                            onInputChanged = { input = it },
                            onAddVehicle = ::addVehicle,
                        ).apply { paddingBottomPx = getDp(24) }
                    )
                } else {
                    rows.add(WasteInfoWidget(R.string.waste_selection_readonly).apply { paddingBottomPx = getDp(16) })
                }
                // One row per plate; a row is marked selected by equality with list.selected.
                list.getPlates().forEach { plate ->
                    rows.add(
                        WasteVehicleWidget(
                            plate = plate,
                            selected = list.selected == plate,
                            canEdit = list.canEdit,
                            onSelectVehicle = {
                                if (sameOwner()) {
                                    // publish runs before showData, so flowState already carries
                                    // the new selection when the list is redrawn.
                                    list.select(plate)
                                    publish()
                                    hideKeyboard()
                                    showData()
                                }
                            },
                            onDeleteVehicle = {
                                if (sameOwner()) {
                                    // Saved before publishing, so stored prefs and the sent result
                                    // reflect the same list.
                                    list.remove(plate)
                                    saveVehicles()
                                    publish()
                                    showData()
                                }
                            },
                        ).apply { paddingBottomPx = getDp(8) }
                    )
                }
            }
        w.adapter?.updateData(rows)
        updateButton()
    }

    private fun addVehicle() {
        if (!sameOwner()) return
        val list = vehicles ?: return
        // A null result ends here without a redraw.
        val result = list.add(input) ?: return
        // Only EMPTY and DUPLICATE produce a message; any other result clears it.
        inputError = when (result) {
            WasteVehicles.AddResult.EMPTY -> getString(R.string.waste_vehicle_empty)
            WasteVehicles.AddResult.DUPLICATE -> getString(R.string.waste_vehicle_duplicate)
            else -> null
        }
        // Only a successful add clears the field and saves and publishes the list.
        if (result == WasteVehicles.AddResult.ADDED) {
            input = ""
            saveVehicles()
            publish()
            hideKeyboard()
        }
        showData()
    }

    private fun saveVehicles() {
        val state = flowState ?: return
        val list = vehicles ?: return
        // Read-only flows never write prefs.
        if (sameOwner() && list.canEdit) WasteVehiclePrefs.save(state.ownerId, list.getPlates())
    }

    private fun publish() {
        if (!sameOwner()) return
        // Only licensePlate is replaced; the other fields of the flow state are kept.
        flowState = flowState?.copy(licensePlate = vehicles?.selected)
        // Without a result key, flowState is still updated locally but nothing is sent.
        arguments?.getString(ARG_RESULT_KEY)?.let { key ->
            parentFragmentManager.setFragmentResult(key, bundleOf(ARG_FLOW to flowState))
        }
    }

    private fun updateButton() {
        // Requires both an owner match and a selection; otherwise the button is dimmed to 0.45
        // alpha.
        val enabled = sameOwner() && vehicles?.selected != null
        button?.apply {
            isEnabled = enabled
            isClickable = enabled
            alpha = if (enabled) 1f else 0.45f
        }
    }

    private fun confirmVehicle() {
        // Checked again because the owner may have changed since the button was last updated.
        if (!sameOwner() || vehicles?.selected == null) return
        publish()
        hideKeyboard()
        val state = flowState ?: return
        // Passes the id of the current top back stack entry, or -1 when the stack is empty, to the
        // summary step.
        val returnBackStackId = if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.getBackStackEntryAt(parentFragmentManager.backStackEntryCount - 1).id
        } else -1
        navigator?.navigate(WasteSummaryFragment.newInstance(state, returnBackStackId))
    }

    private fun hideKeyboard() {
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Hides the keyboard for this fragment's window, and clearing focus keeps it from
        // reopening on the input field.
        manager?.hideSoftInputFromWindow(view?.windowToken, 0)
        view?.clearFocus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the current selection in the saved flow; on an owner mismatch it saves a null
        // flow and empty input, so restoring leads to the expired state.
        outState.putParcelable(ARG_FLOW, if (sameOwner()) flowState?.copy(licensePlate = vehicles?.selected) else null)
        outState.putString(STATE_INPUT, if (sameOwner()) input else "")
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        hideKeyboard()
        (panel?.parent as? ViewGroup)?.removeView(panel)
        panel = null
        button = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_FLOW = "waste_flow_state"
        private const val ARG_RESULT_KEY = "waste_vehicle_result_key"
        private const val STATE_INPUT = "waste_vehicle_input"

        /**
         * resultKey names the fragment result that publish sends through the parent fragment
         * manager.
         */
        fun newInstance(state: WasteFlowState, resultKey: String): WasteVehicleFragment =
            WasteVehicleFragment().apply {
                arguments = bundleOf(ARG_FLOW to state, ARG_RESULT_KEY to resultKey)
            }
    }
}
