/*
 * Lets the user pick filters from the section's shared filter tree and saves the chosen set as a
 * new-events filter. loadData takes the section and new-events view models from the parent
 * fragment, then showData observes the filter tree, clears its selection once on the first
 * emission, and re-renders the widgets on every change. The OK button is wired when the dialog is
 * shown. On click it reads the tree, stores the description and value set in CityguidePrefs, posts
 * the stored filter to the events view model, and dismisses the dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.viewModel.NewEventsViewModel
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class NewEventsFilterDialog : MyBaseDynamicWidgetDialogFragment() {

    override var title = appContext.getString(R.string.new_events_filter_dialog_title)
    override val accessibilityIsList = true
    private var sectionViewModel: SectionViewModel? = null
    private var eventsViewModel: NewEventsViewModel? = null
    var okButton: Button? = null
    var cancelButton: Button? = null

    companion object {
        fun newInstance(): NewEventsFilterDialog {
            return NewEventsFilterDialog()
        }
    }

    override fun loadData() {
        super.loadData()
        // The view models come from the parent fragment's store, so the dialog edits the same
        // filter tree as the screen that opened it; with no parent both stay null and nothing is
        // observed.
        parentFragment?.let {
            sectionViewModel = ViewModelProvider(it).get(SectionViewModel::class.java)
            eventsViewModel = ViewModelProvider(it).get(NewEventsViewModel::class.java)
        }
        showData()
    }

    override fun initDialog(layout: View): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setView(layout)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok), null)
            .setNegativeButton(getString(R.string.cancel), null)
            .create().apply {
                // The buttons exist only once the dialog is shown, so they are fetched here. A
                // click listener set directly on the button replaces AlertDialog's default
                // handler, which stops the dialog closing on OK until the callback calls dismiss.
                setOnShowListener {
                    okButton = getButton(AlertDialog.BUTTON_POSITIVE)
                    cancelButton = getButton(AlertDialog.BUTTON_NEGATIVE)

                    okButton?.setOnClickListener {
                        sectionViewModel?.filterTree?.observe(this@NewEventsFilterDialog) { filterTree ->
                            val description = filterTree.activeFiltersString
                            // Values from all groups are merged into one set, so a value that is
                            // active in two groups is kept once.
                            val filtersExact = filterTree.getActiveFiltersGrouped().flatMap { it.second }
                                    .map { it.valueLowerCase }
                                    .toSet()
                            // If no filter is active, nothing is saved, but the dialog is still
                            // dismissed.
                            if (description.isNotBlank() && filtersExact.isNotEmpty()) {
                                CityguidePrefs.addNewEventsFilter(description, filtersExact)
                                // The value posted is the one read back from prefs, so the view
                                // model matches what was stored.
                                eventsViewModel?.filters?.postValue(CityguidePrefs.newEventsFilter)
                            }
                            this@apply.dismiss()
                        }
                    }
                }
            }
    }

    fun showData() {
        // The flag is local to this call, so only the first emission clears the selection; later
        // emissions carry the user's picks.
        var resetFilter = true
        sectionViewModel?.filterTree?.observe(this) { filterTree ->
            if(resetFilter) {
                filterTree.updateFromValuesSet(setOf())
                resetFilter = false
            }
            // If the tree emits before the show listener runs, the buttons are still null and
            // these calls do nothing.
            this@NewEventsFilterDialog.okButton?.isEnabled = true
            this@NewEventsFilterDialog.cancelButton?.isEnabled = true

            val widgetsList = MyDynamicWidgetListModel()
            filterTree.renderToWidgets(FilterUsage.NEW_EVENTS).let {
                widgetsList.addAll(it)
            }
            adapter?.updateDataUsingDiff(widgetsList)
        }
    }
}
