/*
 * Builds the scrolling "new events" screen as a list of widgets that is pushed to the adapter by
 * diff. It has two modes. When the arguments carry item guids, it shows those items as a flat
 * list. Otherwise it follows a live section, combining section data, the saved event filters and
 * the filter tree into a slider of highlighted events, shortcut rows, filter rows and date-grouped
 * lists. Shortcut and filter rows open a new instance of this fragment that carries only the
 * chosen items' guids plus the current from/to range. The two view models and the shared widget
 * model are the state that ties these paths together.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.getFragmentX
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.filters.FilterHelper
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DatesComparator
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.cityguide.viewModel.NewEventsViewModel
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.EventsFilterWidget
import cz.jalmevel.cityguide.widget.NewFilterEventWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DateUtils
import cz.jalmevel.et_kutils.addXdays
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

open class NewEventsFragment: SectionWidgetFragment() {

    private val sectionViewModel: SectionViewModel by viewModels()
    /**
     * Lazy so that sectionVM is wired in before the first access. Every later access returns this
     * same instance, and its sectionVM points at this fragment's SectionViewModel.
     */
    private val newEventsViewModel: NewEventsViewModel by lazy {
        val model =
            ViewModelProvider(this).get(NewEventsViewModel::class.java)
        model.sectionVM = sectionViewModel
        return@lazy model
    }

    /**
     * One widget list reused across rebuilds. Each rebuild clears it and then refills it in
     * display order before it is handed to the adapter.
     */
    private val model = MyDynamicWidgetListModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Seeds the filter map from preferences, or from an empty map when none are saved. In live
        // mode the combined observer in showData waits on this source, so no rows are built until
        // it has a value.
        newEventsViewModel.filters.postValue(CityguidePrefs.newEventsFilter ?: TreeMap())
    }

    override fun showData() {
        // A non-empty model means the screen was already built. Returning early keeps a repeated
        // call from registering observers a second time.
        if (model.size() > 0) return

        w.showLoading()

        // Present only for fragments made by newInstanceWithSectionFromMemory, so its presence
        // selects the flat, in-memory mode.
        var itemsParcel = arguments?.getSerializable(BUNDLE_ITEMS_FROM_MEMORY) as? List<Long>
        if (itemsParcel != null) {

            // Restores the from/to range captured by the screen that opened this one. Without the
            // flag, both bounds are cleared so no range carries over.
            if (arguments?.getBoolean("BUNDLE_KEY_HAS_FROM_TO") == true) {
                sectionViewModel.filterFrom.postValue(arguments?.getSerializable("BUNDLE_KEY_FILTER_FROM") as? Calendar)
                sectionViewModel.filterTo.postValue(arguments?.getSerializable("BUNDLE_KEY_FILTER_TO") as? Calendar)
            } else {
                sectionViewModel.filterFrom.postValue(null)
                sectionViewModel.filterTo.postValue(null)
            }

            val itemsGuids = itemsParcel
            newEventsViewModel.itemsGuids.postValue(itemsGuids)

            // The view model turns the posted guids into itemsFiltered. Each emission fully
            // rebuilds the flat list.
            newEventsViewModel.itemsFiltered.observe(viewLifecycleOwner) { itemsUnsorted ->
                showFilteredItems(itemsUnsorted)
            }

        } else {
            sectionViewModel.sectionGuid.postValue(section.guid)
            var lastSections: List<SectionFull>? = null
            var lastFilters: TreeMap<String, Set<String>>? = null

            // Fires when the filtered sections or the saved filter map change. Each firing swaps
            // in a fresh filterTree observer so that only one is active and it uses the newest
            // filter map.
            sectionViewModel.filteredSecEag(setOf(ControlType.FROM_TO_FILTER),sectionViewModel.sections)?.zip(newEventsViewModel.filters)?.observe(this) { tupple ->
                sectionViewModel.filterTree.removeObservers(viewLifecycleOwner)
                sectionViewModel.filterTree.observe(viewLifecycleOwner) { tree ->
                    val sections = sectionViewModel.sections.value
                    val filters = tupple.second as TreeMap<String, Set<String>>?
                    if (sections == lastSections && filters == lastFilters) return@observe
                    lastSections = sections
                    lastFilters = filters
                    val section =
                        sections?.firstOrNull { it.guid == section.guid }

                    // Only items with at least one relevant date are kept, ordered by
                    // DatesComparator. Every row below counts or lists from this one list.
                    val items =
                        section?.items?.filter { ItemUtils.getRelevantDates(it.dates).isNullOrEmpty().not() }?.sortedWith(
                            DatesComparator)

                    model.clear()

                    val highlightedSlide =
                        items?.let { filterHighlighted(it) }
                    // The slider is added only when at least one item has the EVENT_HIGHLIGHTED
                    // attribute, so it is absent rather than empty.
                    if (highlightedSlide.isNullOrEmpty().not()) {
                        val slideItems = highlightedSlide?.map { item ->
                            SlideWidget.SliderItem(
                                topText = item.title
                                    ?: appContext.getString(R.string.events),
                                url = (item.thumbnailUrl),
                                path = (item.thumbnailPath?.value),
                                onClick = View.OnClickListener {
                                    navigateToDetail(item)
                                }
                            )
                        }
                        // The double-bang cannot fail here because this branch runs only when
                        // highlightedSlide is non-empty.
                        val slide = W.slideWidget(ArrayList(slideItems!!))
                        slide.paddingTopPx = getDp(16)
                        slide.heightPx = getDp(160)
                        slide.cornerRadiusPx = getDp(6f)
                        slide.spaceBetwenImagesPx = getDp(8)
                        slide.pageWidthPercent = .3f
                        slide.textGravity = Gravity.BOTTOM
                        model.add(slide)
                    }


                    // The literal passed to the constructor is separate from the localized title
                    // set on the next line.
                    val longterm = EventsFilterWidget("Dlouhodobé")
                    longterm.title = appContext.getString(R.string.long_term)
                    longterm.paddingBottomPx = getDp(2)
                    // The long-term row is always added. When items is null its count falls back
                    // to 0, and a tap still opens an empty list.
                    longterm.count = items?.let { filterLongterm(it).size } ?: 0
                    longterm.onClickListener = View.OnClickListener {
                        showLongTermEvents(items)
                    }
                    model.add(longterm)

                    val importantCount = items?.let { filterImportant(it).size } ?: 0

                    // The important row appears only when at least one item has the
                    // EVENT_IMPORTANT attribute.
                    if (importantCount > 0) {
                        val important = EventsFilterWidget("Důležité")
                        important.paddingTopPx = getDp(0)
                        important.paddingBottomPx = getDp(2)
                        important.title = appContext.getString(R.string.important)
                        important.count = importantCount
                        important.onClickListener = View.OnClickListener {
                            showImportantEvents(items)
                        }
                        model.add(important)
                    }

                    // Adds one row per saved filter, in the map's key order. A filter whose tree
                    // copy returns null gets no row at all.
                    filters?.forEach { (displayName, elements) ->
                        val newTree = tree.deepCopySimple(elements)?:return@forEach
                        val filterEventWidget = EventsFilterWidget(displayName)
                        filterEventWidget.paddingTopPx = getDp(0)
                        filterEventWidget.paddingBottomPx = getDp(2)
                        filterEventWidget.title = displayName
                        filterEventWidget.cancelOnClick = View.OnClickListener { removeNewEventsFilter(displayName) }
                        // The count and the tap both use the same copied tree and the same items,
                        // so the opened list matches the number shown. For example, a count of 4
                        // opens a screen titled "name (4)".
                        filterEventWidget.count = filteredItems(items, newTree).size
                        filterEventWidget.onClickListener = View.OnClickListener {
                            showEventsSimple("${filterEventWidget.title} (${filterEventWidget.count})", filteredItems(items, newTree))
                        }
                        model.add(filterEventWidget)
                    }

                    // The add-filter row is offered only while fewer than three filters are saved.
                    // With three or more, the user must remove one first.
                    if (filters == null || filters.size < 3) {
                        val addEvent = NewFilterEventWidget("+ Přidat filtr")
                        addEvent.paddingTopPx = getDp(4)
                        addEvent.paddingBottomPx = getDp(4)
                        addEvent.title = appContext.getString(R.string.add_filter)
                        addEvent.accessibilityContentDescription = getString(R.string.access_add_filtered_event)
                        addEvent.onClickListener = View.OnClickListener { showAddFilteredDialog() }
                        model.add(addEvent)
                    }

                    if (items.isNullOrEmpty().not()) {
                        var count = 0
                        // Long-term items are listed only behind their shortcut row and never
                        // under a date header. The first header that is actually added gets first
                        // = true.
                        groupedByDate(filterNotLongterm(items!!)).forEach { (header, items) ->

                            if (items.isEmpty()) return@forEach

                            val listHeader = W.listHeaderWidget(
                                title = header,
                                first = count == 0
                            )

                            model.add(listHeader)

                            // Each row keeps a reference to the live section, unlike the in-memory
                            // mode, which passes null.
                            val listItems = items.map { ListItem(it, section) }
                            model.addAll(
                                ListItemResolver.resolve(
                                    listItems,
                                    navigator,
                                    activity
                                )
                            )

                            count++
                        }
                    } else {
                        model.add(
                            W.baseTextWidget(
                                appContext.getString(
                                    R.string.unavailable_events
                                )
                            )
                        )
                    }
                    // The diff is keyed by id string, so rows whose ids match are updated in place
                    // rather than recreated.
                    w.adapter?.updateDataUsingDiffByIdStr(model)
                    w.hideLoading()
                }
            }
        }

    }

    /**
     * Builds the flat in-memory list from the items the view model filtered out of the passed
     * guids.
     */
    private fun showFilteredItems(itemsUnsorted: List<ItemFull>) {
        // Uses the same relevance filter and sort order as the live mode, so both modes show the
        // same subset.
        val items = itemsUnsorted.filter { ItemUtils.getRelevantDates(it.dates).isNullOrEmpty().not() }.sortedWith(DatesComparator)
        model.clear()
        model.add(SpaceWidget().apply { heightPx = getDp(16) })
        if (items.isNotEmpty()) {
            // Long-term items come first, placed right after the top spacer and without a header.
            // The date groups below include only items that are not long-term.
            val longTermItemsFiltered = filterLongterm(items)
            if (longTermItemsFiltered.isNotEmpty()) {
                model.addAll(
                    ListItemResolver.resolve(
                        longTermItemsFiltered.map { ListItem(it, null) },
                        navigator,
                        activity
                    )
                )
            }
            var count = 0
            groupedByDate(filterNotLongterm(items)).forEach { (header, items) ->

                if (items.isEmpty()) return@forEach

                val listHeader = W.listHeaderWidget(
                    title = header,
                    first = count == 0
                )

                model.add(listHeader)

                val listItems = items.map { ListItem(it, null) }
                model.addAll(
                    ListItemResolver.resolve(
                        listItems,
                        navigator,
                        activity
                    )
                )

                count++
            }
        } else {
            model.add(
                W.baseTextWidget(
                    appContext.getString(
                        R.string.unavailable_events
                    )
                )
            )
        }
        // Uses a different adapter method from the live branch, which diffs by id string.
        w.adapter?.updateDataUsingDiff(model)
        w.hideLoading()
    }

    private fun navigateToDetail(item: ItemFull) {
        navigator?.navigateToDetail(
            itemGuid = item.guid
        )
    }

    /**
     * The resource string takes the count. For example, 3 long-term items put 3 into the title of
     * the opened screen.
     */
    private fun showLongTermEvents(items: List<ItemFull>?) {
        val longTermItems = items?.let { filterLongterm(it) } ?: emptyList()
        showEventsSimple(getString(R.string.long_term_events_INT_ARG, longTermItems.size),  longTermItems)
    }

    private fun showImportantEvents(items: List<ItemFull>?) {
        val longTermItems = items?.let { filterImportant(it) } ?: emptyList()
        showEventsSimple(appContext.getString(R.string.important_events_INT_ARG, longTermItems.size),  longTermItems)
    }

    private fun removeNewEventsFilter(displayName: String) {
        // Removes the filter from preferences and then reposts the stored map. That repost makes
        // the live observer rebuild without the removed row; if the stored map comes back null,
        // the add-filter row is shown again.
        CityguidePrefs.removeNewEventsFilter(displayName)
        newEventsViewModel.filters.postValue(CityguidePrefs.newEventsFilter)
    }

    private fun filteredItems(
        items: List<ItemFull>?,
        newTree: FilterTree
    ): List<ItemFull> {
        // A null list yields an empty result, so counts become 0 rather than failing.
        return items?.filter { newTree.shouldShowItem(it) } ?: emptyList()
    }

    override fun handleControlsToolbar(controls: List<ControlFull>) {
        super.handleControlsToolbar(controls = controls)
        // The range filter is offered when the section's controls declare it, or when the opener
        // passed the flag along. This lets in-memory screens keep the calendar button.
        val hasFilter = controls.any { it.type == ControlType.FROM_TO_FILTER.value }  || arguments?.getBoolean("BUNDLE_KEY_HAS_FROM_TO")  == true
        if (hasFilter) {
            // Recorded so that showEventsSimple can pass the range filter on to screens opened
            // from here.
            sectionViewModel.filterFromTo.postValue(true)
            val filterLabel = appContext.getString(R.string.filter)
            val filterMenuItem = createBadgedMenuItem(filterLabel, Icon("assets://calendar_filter", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()) {
                FilterHelper.showFilterDialog(
                    sectionGuid = section.guid,
                    sectionColor = sectionColor,
                    fragmentManager = childFragmentManager,
                    filterUsage = FilterUsage.NEW_EVENTS
                )
            }
            // The badge shows while either bound is set. Each observer reads the other bound's
            // current value, so a change to either one updates the badge.
            sectionViewModel.filterFrom.observe(viewLifecycleOwner) { from ->
                val visible = (from != null) || (sectionViewModel.filterTo.value != null)
                updateBadge(filterMenuItem, visible)
            }

            sectionViewModel.filterTo.observe(viewLifecycleOwner) { to ->
                val visible = (sectionViewModel.filterFrom.value != null) || (to != null)
                updateBadge(filterMenuItem, visible)
            }
        }
    }

    private fun updateBadge(filterMenuItem: MenuItem?, visible: Boolean) {
        // Does nothing when the menu item has no action view or that view has no badge text view.
        val badge = filterMenuItem?.actionView?.findViewById<TextView>(R.id.badgeTextView) ?: return
        badge.visible(visible)
        if (visible) {
            badge.setBackgroundResource(R.drawable.badge_background_primary)
            // The cast assumes the badge sits inside a FrameLayout. The size is reset to 14dp
            // every time the badge becomes visible.
            val params = badge.layoutParams as FrameLayout.LayoutParams
            params.width = getDp(14)
            params.height = getDp(14)
            badge.layoutParams = params
        }
    }

    private fun showAddFilteredDialog() {
        val ft = childFragmentManager
        // Checking the tag keeps repeated taps from stacking a second copy of the dialog.
        if (ft.findFragmentByTag("dialog_filter_events") != null) {
            // Already a fragment being shown as a dialog.
            return
        }

        // Create the fragment and show it as a dialog.
        val newFragment = NewEventsFilterDialog.newInstance()
        newFragment.dialog?.window?.let {
            val params = WindowManager.LayoutParams()
            params.copyFrom(it.attributes)
            params.width = (newFragment.resources.displayMetrics.widthPixels * 0.6).toInt()
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }

        newFragment.show(childFragmentManager.beginTransaction(), "dialog_filter_events")
    }

    private fun showEventsSimple(title: String, items: List<ItemFull>) {
        // Copies the current range state so that the opened screen starts with the same from/to
        // bounds. A missing flag counts as false.
        var from = sectionViewModel.filterFrom.value as? Calendar?
        var to = sectionViewModel.filterTo.value as? Calendar?
        var hasFormTo = sectionViewModel.filterFromTo.value as? Boolean
        showEventsSimple(title, items, hasFormTo ?: false, from, to)
    }

    private fun showEventsSimple(title: String, items: List<ItemFull>,fromTo: Boolean = false,   from: Calendar? = null, to: Calendar? = null) {
        navigator?.let {
            // A throwaway section that holds only a title and the chosen items. The new fragment
            // keeps just the guids of these items in its arguments.
            val sectionFull = SectionFull()
            sectionFull.guid = 2135412L
            sectionFull.title = title
            sectionFull.items = items
            val f = newInstanceWithSectionFromMemory(sectionFull,fromTo, from, to)
            // Does nothing when there is no navigator.
            it.navigate(f)
        }
    }

    private fun groupedByDate(items: List<ItemFull>): MutableMap<String, List<ItemFull>> {
        // mutableMapOf keeps insertion order, so headers always appear in this fixed sequence. An
        // item with several start dates can appear under more than one header, because each test
        // uses any over its dates.
        return mutableMapOf(
            Pair(
                "Dnes",
                filterToday(items)
            ),
            Pair(
                "Zítra",
                filterTommorow(items)
            ),
            Pair(
                "Pozítří",
                filterDayAfterTommorow(items)
            ),
            Pair(
                "Déle",
                filterAfter(items)
            )
        )
    }

    private fun startsBeforeDay(item: ItemFull, date: Date): Boolean {
        // Each of these helpers is true if any of the item's dates has a start that matches the
        // test. Dates with no start are ignored.
        return item.dates.any { it.startDate?.let { DateUtils.isBefore(it, date) } == true }
    }

    private fun startsAtDay(item: ItemFull, date: Date): Boolean {
        return item.dates.any {
            it.startDate?.let {
                DateUtils.isSame(it, date)
            } == true }
    }


    private fun startsAfterDay(item: ItemFull, date: Date): Boolean {
        return item.dates.any { it.startDate?.let { DateUtils.isAfter(it, date) } == true }
    }

    private fun isLongterm(item: ItemFull): Boolean {  //je dlouhodobý, jeslliže datum začátku a datum konce je od sebe více jak 5 dní
        // Only relevant dates count. No relevant dates, or no start or end among them, means not
        // long-term.
        val relevantDates = ItemUtils.getRelevantDates(item.dates)?: return false
        if (relevantDates.isEmpty()) return false
        val startDate = relevantDates.firstOrNull { it.startDate != null }?.startDate
        val endDate =  relevantDates.lastOrNull { it.endDate != null }?.endDate
        // Uses the first start and the last end among the relevant dates, with whole-day integer
        // division. For example, a span of 6 days and 1 hour gives 6, which is long-term, while 5
        // days and 23 hours gives 5, which is not.
        return if (startDate == null || endDate == null) false else (endDate.time - startDate.time) / (1000 * 60 * 60 * 24) > 5
    }

    private fun filterBeforeAndLongTerm(items: List<ItemFull>): List<ItemFull> {
        // Keeps long-term items that have a start before the current moment, as judged by
        // DateUtils.isBefore.
        return items.filter { startsBeforeDay(it, Date()) && isLongterm(it) }
    }

    private fun filterToday(items: List<ItemFull>): List<ItemFull> {
        return items.filter { startsAtDay(it, Date()) }
    }

    private fun filterTommorow(items: List<ItemFull>): List<ItemFull> {
        // Each call takes a fresh current date, so the boundaries move with the clock at the
        // moment of the call.
        return items.filter { startsAtDay(it, Date().addXdays(1)) }
    }

    private fun filterDayAfterTommorow(items: List<ItemFull>): List<ItemFull> {
        return items.filter { startsAtDay(it, Date().addXdays(2)) }
    }

    private fun filterAfter(items: List<ItemFull>): List<ItemFull> {
        // Uses the day after tomorrow as the reference date, tested with DateUtils.isAfter.
        return items.filter { startsAfterDay(it, Date().addXdays(2)) }
    }

    private fun filterNotLongterm(items: List<ItemFull>): List<ItemFull> {
        return items.filter { !isLongterm(it) }
    }

    private fun filterLongterm(items: List<ItemFull>): List<ItemFull> {
        return items.filter { isLongterm(it) }
    }

    private fun filterImportant(items: List<ItemFull>): List<ItemFull> {
        return items.filter { item -> item.attributes.any { it.type == AttributeType.EVENT_IMPORTANT.value } }
    }

    private fun filterByTags(items: List<ItemFull>, tags: Set<String>): List<ItemFull> {
        // Keeps items that have at least one TAG attribute whose value appears in tags.
        return items.filter { item -> item.attributes.any { it.type == AttributeType.TAG.value && tags.contains(it.value) } }
    }

    private fun filterHighlighted(items: List<ItemFull>): List<ItemFull> {
        return items.filter { item -> item.attributes.any { it.type == AttributeType.EVENT_HIGHLIGHTED.value } }
    }

    companion object {

        /**
         * Key under which the guid list is stored. It is checked first in showData to choose the
         * in-memory mode.
         */
        const val BUNDLE_ITEMS_FROM_MEMORY = "BUNDLE_ITEMS_FROM_MEMORY"

        fun newInstance(section: SectionBrief): Fragment? {
            val args = Bundle()
            args.putSerializable("BUNDLE_KEY_SECTION", section)
            // Resolves the fragment through getFragmentX using a class-name string resource, so
            // the result is nullable.
            return appContext.getFragmentX(R.string.new_events_default_class, args)
        }

        fun newInstanceWithSectionFromMemory(sectionFullFromMemory: SectionFull, fromTo: Boolean = false,
                                             from: Calendar?,
                                             to: Calendar?): NewEventsFragment {
            val f = NewEventsFragment()
            val args = Bundle()
            args.putSerializable("BUNDLE_KEY_SECTION", sectionFullFromMemory)
            // A bound is stored only when it is set, and a missing key reads back as null in
            // showData. The flag is always stored.
            from?.let { args.putSerializable("BUNDLE_KEY_FILTER_FROM", from) }
            to?.let { args.putSerializable("BUNDLE_KEY_FILTER_TO", to) }
            args.putBoolean("BUNDLE_KEY_HAS_FROM_TO", fromTo)
            // Only guids are put in the bundle, not the items themselves. NewEventsViewModel later
            // turns them back into items.
            val itemGuids = ArrayList<Long>()
            for (item in sectionFullFromMemory.items) {
                itemGuids.add(item.guid)
            }
            args.putSerializable(BUNDLE_ITEMS_FROM_MEMORY, itemGuids)
            f.arguments = args
            return f
        }
    }
}
