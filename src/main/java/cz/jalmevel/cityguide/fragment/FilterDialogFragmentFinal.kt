/*
 * Shows a dialog that edits a section list's filters, in one of two modes chosen by filterType2.
 * In ALL mode it renders a filter tree; in FROM_TO mode it shows two date buttons. Both view
 * models are scoped to the parent fragment, so every change lands straight in the state the
 * opening list or map fragment observes, and the dialog keeps no filter state of its own.
 * onCreateDialog sets up the recycler and adapter, calls loadData, then builds an AlertDialog
 * pinned to the top right corner.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.DateFilterWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Filter dialog of a section list: the section's filter tree (ALL) or its date range (FROM_TO)
class FilterDialogFragmentFinal : MyBaseDynamicWidgetDialogFragment() {

    // the filter state lives in the view model of the list fragment that opened the dialog
    private val sectionViewModel: SectionViewModel by viewModels({ requireParentFragment() })
    // a map's layer and style trees live in the map fragment's CityguideViewModel
    private val cityguideViewModel: CityguideViewModel by viewModels({ requireParentFragment() })

    /**
     * Used as the date picker's accent color; 0 without arguments.
     */
    private val sectionColor by lazy { arguments?.getInt(SECTION_COLOR) ?: 0 }
    /**
     * -1 means no guid was given.
     */
    private val sectionGuid by lazy { arguments?.getLong(SECTION_GUID) ?: -1L }
    private val filterUsage by lazy { arguments?.getSerializable(FILTER_USAGE) as? FilterUsage ?: FilterUsage.REGULAR }
    /**
     * Bundle.getInt returns 0 for a missing key, so takeIf turns both a missing and a zero width
     * into null, and the recycler falls back to 320 dp.
     */
    private val widthDp by lazy { arguments?.getInt(WIDTH_DP)?.takeIf { it > 0 } }
    /**
     * Defaults to ALL, the filter tree mode.
     */
    private val filterType2 by lazy { arguments?.getSerializable(FILTER_TYPE2) as? FilterType2 ?: FilterType2.ALL }

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter = MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())

    override fun initAdditional() {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout is inflated with no parent; the AlertDialog gets it through setView.
        val v: View = requireActivity().layoutInflater.inflate(R.layout.dialog_filter, null)
        recyclerView = v.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.layoutParams?.width = getDp(widthDp ?: 320)

        // An adapter that is already set is reused rather than replaced.
        if (adapter == null) {
            adapter = createAdapter()
        }
        recyclerView?.adapter = adapter

        // Data is loaded before the dialog is built, so the widgets are in place when it first
        // shows.
        loadData()

        val dialog = AlertDialog.Builder(requireActivity(), R.style.FilterDialogTheme)
            .setView(v)
            .create()

        dialog.window?.apply {
            // Anchors the dialog to the top right corner with no margins.
            attributes?.gravity = Gravity.TOP or Gravity.RIGHT
            attributes?.horizontalMargin = 0F
            attributes?.verticalMargin = 0F
            attributes?.windowAnimations = R.style.FilterDialogAnimation
        }
        return dialog
    }

    override fun loadData() {
        super.loadData()
        // A guid is posted only when the view model has none yet, so one set by the parent
        // fragment is never overwritten; postValue delivers it asynchronously.
        if (sectionViewModel.sectionGuid.value == null && sectionGuid != -1L) {
            sectionViewModel.sectionGuid.postValue(sectionGuid)
        }
        when (filterType2) {
            FilterType2.ALL -> showFilters()
            FilterType2.FROM_TO -> showFromTo()
        }
    }

    private fun showFilters() {
        // Map layer and style usages read their trees from CityguideViewModel; every other usage
        // reads the section's filterTree.
        val tree = when (filterUsage) {
            FilterUsage.MAPBOX_LAYER -> cityguideViewModel.layerFilterTree
            FilterUsage.MAPBOX_STYLE -> cityguideViewModel.styleFilterTree
            else -> sectionViewModel.filterTree
        }
        // Each change of the tree re-renders all widgets and updates the adapter by diff.
        tree.observe(this) { filterTree ->
            val widgetsList = MyDynamicWidgetListModel()
            widgetsList.addAll(filterTree.renderToWidgets(filterUsage))
            adapter?.updateDataUsingDiff(widgetsList)
        }
    }

    private fun showFromTo() {
        // The start date keeps the 00:00:00 set by the picker callback; cancel clears the filter
        // to null.
        val buttonFrom = dateWidget("od:", { sectionViewModel.filterFrom.value = it }) { sectionViewModel.filterFrom.value = null }
        val buttonTo = dateWidget("do:", {
            // The end date is moved to 23:59:59, so the whole last day falls inside the range.
            it.set(Calendar.HOUR_OF_DAY, 23)
            it.set(Calendar.MINUTE, 59)
            it.set(Calendar.SECOND, 59)
            sectionViewModel.filterTo.value = it
        }) { sectionViewModel.filterTo.value = null }

        // A null date shows the select_date text and marks the button as not selected.
        sectionViewModel.filterFrom.observe(this) {
            buttonFrom.text = it?.let { formatted(it) } ?: appContext.getString(R.string.select_date)
            buttonFrom.selected = it != null
            buttonFrom.update()
        }
        sectionViewModel.filterTo.observe(this) {
            buttonTo.text = it?.let { formatted(it) } ?: appContext.getString(R.string.select_date)
            buttonTo.selected = it != null
            buttonTo.update()
        }

        val widgetsList = MyDynamicWidgetListModel()
        // Order is from, divider, to, divider; the list is built once and the observers update the
        // buttons in place.
        widgetsList.addAll(listOf(buttonFrom, W.fiterDividerWidget(), buttonTo, W.fiterDividerWidget()))
        adapter?.updateData(widgetsList)
    }

    private fun dateWidget(buttonTxt: String, onDate: (Calendar) -> Unit, onCancel: () -> Unit): DateFilterWidget =
        DateFilterWidget().apply {
            from = buttonTxt
            onClick = View.OnClickListener {
                val now = Calendar.getInstance()
                // The picker opens at today's date, passing Calendar's zero-based month, and the
                // callback sets the chosen day with hours, minutes and seconds at zero.
                DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
                    val c = Calendar.getInstance()
                    c.set(year, monthOfYear, dayOfMonth, 0, 0, 0)
                    onDate(c)
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).apply {
                    setAccentColor(sectionColor)
                }.show(parentFragmentManager, "Datepickerdialog$buttonTxt")
            }
            onCancelClick = View.OnClickListener { onCancel() }
            activatedBg = appContext.getETColor(R.color.white)
            activatedTextColor = appContext.getETColor(R.color.black)
            deactivatedBg = R.color.white
            deactivatedTextColor = R.color.black
        }

    private fun formatted(calendar: Calendar): String =
        SimpleDateFormat("d. MMMM yyyy", Locale("cs", "CZ")).format(calendar.time)

    companion object {
        private const val SECTION_COLOR = "SECTION_COLOR"
        private const val SECTION_GUID = "SECTION_GUID"
        private const val FILTER_USAGE = "FILTER_USAGE"
        private const val WIDTH_DP = "WIDTH_DP"
        private const val FILTER_TYPE2 = "FILTER_TYPE2"

        fun newInstance(sectionColor: Int, sectionGuid: Long, filterUsage: FilterUsage, widthDp: Int?, filterType2: FilterType2): FilterDialogFragmentFinal =
            FilterDialogFragmentFinal().apply {
                arguments = Bundle().apply {
                    putInt(SECTION_COLOR, sectionColor)
                    putLong(SECTION_GUID, sectionGuid)
                    putSerializable(FILTER_USAGE, filterUsage)
                    // Width is stored only when given; a missing value reads back as 0 and gives
                    // the 320 dp default.
                    widthDp?.let { putInt(WIDTH_DP, it) }
                    putSerializable(FILTER_TYPE2, filterType2)
                }
            }
    }
}
