/*
 * Shows a section's list and wires its controls. showData posts the section guid to
 * SectionViewModel, handles the controls once, then observes the view model's filtered sections
 * and rebuilds the widget model in showSections. handleControls gives each control type to a small
 * invokable class, which calls back into an internal method here. Those methods mostly set values
 * in the view model (search text, sort type, from-to flag, limited header guids); the filtered
 * LiveData then emits again and the list is redrawn. The search, chips and header-select widgets
 * are created once and kept at the top of the shared model, and markSectionReadOnLeave is read in
 * onPause.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ItemTouchHelper

import com.google.android.material.snackbar.Snackbar

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.utils.CityguidePrefsCache
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.BusinessCardWidget
import cz.jalmevel.cityguide.widget.ChipsWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.widget.SearchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// The general list of a section: its items and sub-sections, with the section's controls
// (search, filters, date range, sort, header select, swipe to delete, update, unread bubbles, map switch)
open class ListFragmentFinal : SectionWidgetFragment() {

    /**
     * Scoped to this fragment by viewModels(). It holds the section guid, search text, sort type,
     * filter state and the filtered sections LiveData.
     */
    val sectionViewModel: SectionViewModel by viewModels()

    /**
     * One model is kept across redraws. Control widgets stay at its top, and showSections removes
     * and re-adds the content below them.
     */
    private val model: MyDynamicWidgetListModel = MyDynamicWidgetListModel()
    private var searchWidget: SearchWidget? = null
    private var chipsWidget: ChipsWidget? = null
    private var headerSelectWidget: TextPickerWidget<Long, String>? = null
    /**
     * Set by handleUnreadBubble. onPause then stores the section's read time.
     */
    private var markSectionReadOnLeave = false
    /**
     * Controls are handled only on the first showData. Calling handleControls again would register
     * duplicate observers and swipe helpers.
     */
    private var controlsHandled = false

    /**
     * Open so subclasses can supply another source. Both filteredSecEag and handleHeaderSelect
     * read from it.
     */
    open fun getSectionsLiveData(): LiveData<List<SectionFull>> = sectionViewModel.sections

    override fun showData() {
        w.showLoading()

        // postValue delivers the guid asynchronously on the main thread.
        sectionViewModel.sectionGuid.postValue(section.guid)

        if (!controlsHandled) {
            controlsHandled = true
            handleControls(section.controls)
        }

        // mapNotNull drops control types that fromInt does not recognise. The set tells the view
        // model which filters apply.
        val controlsTypes: Set<ControlType> = section.controls.mapNotNull { ControlType.fromInt(it.type) }.toSet()

        // filteredSecEag may return null, and then nothing is observed. Null emissions are
        // skipped.
        sectionViewModel.filteredSecEag(controlsTypes, getSectionsLiveData())?.observe(this) { sections ->
            showSections(sections ?: return@observe)
        }
    }

    private fun showSections(sections: List<SectionFull>) {
        val guid = section.guid
        val finalList = mutableListOf<ListItem>()
        // Takes the section whose guid matches. If none matches, the first emitted section is
        // used; if the list is empty, the list stays empty.
        val sectionFull = sections.firstOrNull { it.guid == guid } ?: sections.firstOrNull()

        // The section's own items come first, then its direct sub-sections in emitted order.
        sectionFull?.items?.forEach { item ->
            finalList.add(ListItem(item, sectionFull))
        }
        // Each child of the section becomes one ListItem. A HEADER child also carries nested
        // children: its own sub-sections first, then its items. Other types get null children.
        // When sectionFull is null the filter matches nothing.
        sections.filter { sectionFull != null && it.sectionSection == sectionFull.guid }.forEach { section2 ->
            val childs = if (section2.type != SectionType.HEADER.value) null
            else {
                val childs2 = mutableListOf<ListItem>()
                sections.filter { it.sectionSection == section2.guid }.forEach { section3 ->
                    childs2.add(ListItem(section3, section2))
                }
                childs2.addAll(section2.items.map { ListItem(it, section2) })
                childs2
            }
            finalList.add(ListItem(section2, childs, sectionFull))
        }

        model.removeAll(ListFragmentFinalIsContentWidget)
        // The control widgets are added only when the removal left the model empty, so they are
        // not duplicated on later redraws.
        if (model.size() == 0) {
            searchWidget?.let { model.add(it) }
            chipsWidget?.let { model.add(it) }
            headerSelectWidget?.let { model.add(it) }
        }

        // An 8dp spacer goes before the content on every redraw.
        model.add(SpaceWidget().apply { heightPx = getDp(8) })
        model.addAll(ListItemResolver.resolve(finalList, navigator, activity))

        // Only header, V2 and business-card widgets count as content. With none, the text comes
        // from the section's EMPTY_TEXT control, or the default no-items string. Example: a result
        // of only the search widget and the spacer gets the empty text.
        if (model.count { it is ListItemWidgetHeader || it is ListItemWidgetV2 || it is BusinessCardWidget } < 1) {
            (section.controls.firstOrNull { it.type == ControlType.EMPTY_TEXT.value }?.value
                ?: appContext.getString(R.string.no_items_found)).let {
                model.add(W.baseTextWidget(it))
            }
        }

        // If the adapter is not set yet, the model is built but not shown.
        w.adapter?.updateData(model)
        w.hideLoading()
    }

    /**
     * Each recognised control gets a fresh invokable. UPDATE and SORT also receive the control,
     * and other types are ignored.
     */
    open fun handleControls(controls: List<ControlFull>) {
        controls.forEach { control ->
            when (ControlType.fromInt(control.type)) {
                ControlType.UPDATE -> ListFragmentFinalHandleUpdate(this).invoke(control)
                ControlType.FILTER -> ListFragmentFinalHandleFilter(this).invoke()
                ControlType.BUBBLE_COUNT -> ListFragmentFinalHandleBubbleCount(this).invoke()
                ControlType.SEARCH -> ListFragmentFinalHandleSearch(this).invoke()
                ControlType.SWIPE_TO_DELETE -> ListFragmentFinalHandleSwipeToDelete(this).invoke()
                ControlType.FROM_TO_FILTER -> ListFragmentFinalHandleFromToFilter(this).invoke()
                ControlType.SORT -> ListFragmentFinalHandleSort(this).invoke(control)
                ControlType.HEADER_SELECT -> ListFragmentFinalHandleHeaderSelect(this).invoke()
                else -> {}
            }
        }
    }

    /**
     * The base toolbar handling runs first. SORT gets a menu item only with more than one option,
     * because handleSort already applies the first option.
     */
    override fun handleControlsToolbar(controls: List<ControlFull>) {
        super.handleControlsToolbar(controls)
        // This theme tint is applied to every menu icon.
        val tint = appContext.getThemeColor(R.attr.toolbarMenuItemTint)
        controls.forEach { control ->
            when (ControlType.fromInt(control.type)) {
                ControlType.MAP_SWITCH -> createMenuItem(appContext.getString(R.string.map), Icon("assets://mapa", tint).getDrawable(),
                    onClick = ListFragmentFinalSwitchToMapClick(this))
                ControlType.FROM_TO_FILTER -> createMenuItem(appContext.getString(R.string.filter), Icon("assets://calendar_filter", tint).getDrawable(),
                    onClick = ListFragmentFinalFromToFilterClick(this))
                ControlType.FILTER -> createMenuItem(appContext.getString(R.string.filter), Icon("assets://filter_ticket", tint).getDrawable(),
                    onClick = ListFragmentFinalFilterClick(this))
                ControlType.SORT -> if (control.options.size > 1) createMenuItem(appContext.getString(R.string.sort), Icon("assets://sort", tint).getDrawable(),
                    onClick = ListFragmentFinalSortClick(this, control))
                else -> {}
            }
        }
    }

    // pull to refresh downloads the content again from the control's url
    internal fun prepareUpdate(control: ControlFull) {
        w.swipeToRefresh { importNewData() }
    }

    /**
     * Shows the refresh spinner before the import. The two-argument callback ignores its arguments
     * and runs ListFragmentFinalStopRefreshing on the main thread. Success goes to
     * ListFragmentFinalOnImportSuccess.
     */
    private fun importNewData() {
        w.swipeLayout?.isRefreshing = true
        CityguidePreparatorRepository().import(
            requireActivity(),
            { _, _ -> GlobalScope.launch(Dispatchers.Main, block = ListFragmentFinalStopRefreshing(this)) },
            ListFragmentFinalOnImportSuccess
        )
    }

    /**
     * The chips widget is created once, and showSections places it in the model. Every non-null
     * filter tree gets its dialog callbacks pointed at this fragment, and the chips are refreshed
     * from it.
     */
    internal fun handleFilters() {
        if (chipsWidget == null) chipsWidget = ChipsWidget()
        sectionViewModel.filterTree.observe(this) { filterTree: FilterTree? ->
            filterTree ?: return@observe
            filterTree.showFilterDialog = ListFragmentFinalShowFilterDialog(this)
            filterTree.showFilterFromToDialog = ListFragmentFinalShowFromToFilterDialog(this)
            chipsWidget?.update(filterTree)
        }
    }

    internal fun handleUnreadBubble() {
        markSectionReadOnLeave = true
    }

    /**
     * The search widget is created once. Typed text goes to searchText with setValue on the main
     * thread. The initial empty string starts filtering with no query.
     */
    internal fun showSearch() {
        if (searchWidget == null) {
            searchWidget = W.searchWidget({ searchText -> sectionViewModel.searchText.value = searchText }, sectionColor)
            sectionViewModel.searchText.postValue("")
        }
    }

    /**
     * Needs the adapter to exist when called, otherwise no swipe handling is attached. Deletion
     * and undo are handled through ListFragmentFinalOnItemSwiped.
     */
    internal fun setupSwipeToDelete() {
        val adapter = w.adapter ?: return
        ItemTouchHelper(SwipeToDeleteCallback(ListFragmentFinalOnItemSwiped(adapter, this)))
            .attachToRecyclerView(w.recyclerView)
    }

    /**
     * Turns on the from-to filter in the view model. If no filter tree is loaded yet, each later
     * tree gets the from-to dialog callback.
     */
    internal fun showFilterFromTo() {
        sectionViewModel.filterFromTo.postValue(true)
        if (sectionViewModel.filterTree.value == null) {
            sectionViewModel.filterTree.observe(this) { filterTree: FilterTree ->
                filterTree.showFilterFromToDialog = ListFragmentFinalShowFromToFilterDialog(this)
            }
        }
    }

    /**
     * The first option's type is applied as the starting sort. Other options are picked through
     * showSortDialog.
     */
    internal fun handleSort(control: ControlFull) {
        control.options.firstOrNull()?.type?.let {
            sectionViewModel.sortType.postValue(it)
        }
    }

    // the header sections of the list can be picked one at a time, or all of them
    internal fun handleHeaderSelect() {
        // Every emission rebuilds the picker texts from the section's direct HEADER children. Key
        // -1 stands for all. Example: headers 12 "A" and 15 "B" give {-1: All, 12: A, 15: B}.
        // Picking 15 sets limitedSectionGuids to [15], and picking -1 sets it to an empty list.
        getSectionsLiveData().observe(this) { sections ->
            val headers = sections.filter { it.type == SectionType.HEADER.value && it.sectionSection == section.guid }
            if (headers.isEmpty()) return@observe
            val texts = linkedMapOf(-1L to appContext.getString(R.string.all))
            // A header with a null title is shown as an empty text.
            headers.forEach { texts[it.guid] = it.title ?: "" }
            val widget = headerSelectWidget ?: TextPickerWidget<Long, String>().also { headerSelectWidget = it }
            widget.texts = texts
            widget.onSelected = { guid ->
                widget.selectedItem = guid
                sectionViewModel.limitedSectionGuids.value = if (guid == -1L) mutableListOf() else mutableListOf(guid)
            }
        }
    }

    internal fun switchToMap() {
        // Nothing happens when navigator is null. The map receives this section's guid, title and
        // colour.
        navigator?.navigate(SectionMapFragment.newInstance(sectionGuid = section.guid, sectionTitle = sectionTitle, sectionColor = sectionColor))
    }

    /**
     * Does nothing without a context. The tapped index maps back to options, and a null name is
     * shown as an empty string.
     */
    internal fun showSortDialog(options: List<Option>) {
        val context = context ?: return
        AlertDialog.Builder(context)
            .setTitle(R.string.sort)
            .setItems(options.map { it.name ?: "" }.toTypedArray()) { dialog, which ->
                options.getOrNull(which)?.type?.let { sectionViewModel.sortType.postValue(it) }
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Needs a CoordinatorLayout with id coordinator in the activity, otherwise no snackbar
     * appears. Undo un-hides the item in the database, re-inserts the widget at its old position,
     * and puts the optional spacer right after it.
     */
    internal fun showUndoSnackbar(adapter: MyDynamicWidgetRecyclerAdapter, widget: ListItemWidgetV2, position: Int, second: SpaceWidget?) {
        val coordinatorLayout = activity?.findViewById<CoordinatorLayout>(R.id.coordinator) ?: return
        Snackbar.make(coordinatorLayout, R.string.snack_bar_text, Snackbar.LENGTH_LONG).apply {
            setActionTextColor(Color.parseColor("#D0A93A"))
            setAction(R.string.snack_bar_undo) {
                // Launched without the main dispatcher, so the database write runs off the UI
                // thread.
                GlobalScope.launch { App.database.itemDao().setHidden(widget.id, false) }
                adapter.model.add(position, widget)
                adapter.notifyItemInserted(position)
                if (second != null) {
                    adapter.model.add(position + 1, second)
                    adapter.notifyItemInserted(position + 1)
                }
            }
        }.show()
    }

    override fun onPause() {
        super.onPause()
        // The read time is stored on every pause, but only when a BUBBLE_COUNT control was
        // handled.
        if (markSectionReadOnLeave) CityguidePrefsCache.setSectionReadNow(section.guid)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(section: SectionBrief): ListFragmentFinal =
            ListFragmentFinal().apply {
                arguments = Bundle().apply {
                    // The section is stored serialized in the arguments under BUNDLE_KEY_SECTION.
                    putSerializable("BUNDLE_KEY_SECTION", section)
                }
            }
    }
}
