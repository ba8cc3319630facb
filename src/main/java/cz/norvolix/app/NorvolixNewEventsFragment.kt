/*
 * Builds a screen of upcoming events as a list of widgets, fed either by item guids passed in the
 * arguments or by the current section plus the user's saved filters. showData chooses between the
 * two modes. In memory mode it observes NewEventsViewModel.itemsFiltered. Otherwise it combines
 * the section stream with the saved filters and then observes the filter tree. Both modes clear
 * and refill one shared MyDynamicWidgetListModel on each emission and push it to the adapter as a
 * diff. Items are sorted into four date buckets by their start dates, and the same bucket and
 * attribute filters also exist below as top-level extensions on List<ItemFull>.
 */
package cz.norvolix.app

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.filters.FilterHelper
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.cityguide.fragment.NewEventsFilterDialog
import cz.jalmevel.cityguide.fragment.SectionWidgetFragment
import cz.jalmevel.cityguide.getFragmentX
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Date as CgItemDate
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
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

class NorvolixNewEventsFragment : SectionWidgetFragment() {
    private val sectionViewModel by viewModels<SectionViewModel>()
    /**
     * Created on first access so that NewEventsViewModel gets its sectionVM set before any use.
     * Its filtering can then read the from/to values posted to sectionViewModel.
     */
    private val newEventsViewModel by lazy {
        ViewModelProvider(this).get(NewEventsViewModel::class.java).apply {
            this.sectionVM = sectionViewModel
        }
    }

    /**
     * Shared by both modes of showData and rebuilt from scratch on every emission. A non-empty
     * model is also how showData detects that it has already run.
     */
    private val model = MyDynamicWidgetListModel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Seeds the filter stream with the filters stored in CityguidePrefs, or with an empty map
        // when none are stored. The zip in showData combines this stream with the sections, so it
        // has to be posted for the section-mode list to be built.
        newEventsViewModel.filters.postValue(CityguidePrefs.newEventsFilter ?: TreeMap())
    }

    override fun showData() {
        // Returns early once the model holds widgets, so repeated calls do not attach a second set
        // of observers.
        if(model.size() > 0) {
            return
        }
        w.showLoading()
        // The cast yields null when the argument is missing or is not a list. Null selects section
        // mode; a list selects memory mode.
        val itemsGuids = arguments?.getSerializable(BUNDLE_ITEMS_FROM_MEMORY) as? List<Long>
        if (itemsGuids != null) {
            // These keys match the ones written by newInstanceWithSectionFromMemory. When the flag
            // is false, both bounds are cleared so that values left over in the shared view model
            // do not narrow the list.
            if (arguments?.getBoolean("BUNDLE_KEY_HAS_FROM_TO") == true) {
                sectionViewModel.filterFrom.postValue(arguments?.getSerializable("BUNDLE_KEY_FILTER_FROM") as? Calendar)
                sectionViewModel.filterTo.postValue(arguments?.getSerializable("BUNDLE_KEY_FILTER_TO") as? Calendar)
            } else {
                sectionViewModel.filterFrom.postValue(null)
                sectionViewModel.filterTo.postValue(null)
            }
            newEventsViewModel.itemsGuids.postValue(itemsGuids)
            newEventsViewModel.itemsFiltered.observe(viewLifecycleOwner) { itemsUnsorted ->
                val sortedItems = itemsUnsorted
                    .filter {
                        // Items whose relevant dates come back null or empty are dropped before
                        // sorting, so they never reach a date bucket.
                        !ItemUtils.getRelevantDates(it.dates).isNullOrEmpty()
                    }
                    .sortedWith(DatesComparator)
                model.clear()
                model.add(
                    SpaceWidget().also {
                        it.heightPx = 16.dp
                    }
                )
                if (sortedItems.isNotEmpty()) {
                    // The postfix increment makes the comparison true only for the first non-empty
                    // bucket. For example, if the first bucket is empty and the second is not, the
                    // second bucket's header gets true.
                    var groupCount = 0
                    groupedByDate(sortedItems)
                        .forEach { (key, value) ->
                            if (value.isNotEmpty()) {
                                model.add(
                                    W.listHeaderWidget(
                                        key,
                                        groupCount++ == 0
                                    )
                                )
                                // ListItem gets a null section here, because memory mode has no
                                // SectionFull to attach.
                                model.addAll(
                                    ListItemResolver.resolve(
                                        value.map { ListItem(it, null) },
                                        navigator,
                                        activity
                                    )
                                )
                            }
                        }
                } else {
                    model.add(
                        W.baseTextWidget(
                            appContext.getString(R.string.unavailable_events)
                        )
                    )
                }
                // The model is pushed with updateDataUsingDiff here, while section mode uses
                // updateDataUsingDiffByIdStr.
                w.adapter?.updateDataUsingDiff(model)
                w.hideLoading()
            }
        } else {
            sectionViewModel.sectionGuid.postValue(section.guid)
            // These captured values let the filter-tree observer skip a rebuild when neither the
            // sections nor the filters have changed since the last one.
            var lastSections: List<SectionFull>? = null
            var lastFilters: TreeMap<String, Set<String>>? = null
            // Holds the single filter-tree observer currently attached. It is replaced on every
            // zip emission.
            var filterTreeObserver: Observer<FilterTree>? = null

            // When filteredSecEag returns null, the let block does not run and no list observer is
            // attached in section mode.
            sectionViewModel.filteredSecEag(setOf(ControlType.FROM_TO_FILTER), sectionViewModel.sections)?.let { sectionsEag ->
                zip(sectionsEag, newEventsViewModel.filters)?.observe(this) { tupple ->
                    filterTreeObserver?.let { sectionViewModel.filterTree.removeObserver(it) }
                    filterTreeObserver = Observer<FilterTree> observe@{ filterTree ->
                        val sections = sectionViewModel.sections.value
                        val filters = tupple.second
                        // Only the sections and filters are compared, both by equality. An
                        // emission that changes only the filter tree returns here, and the list
                        // keeps showing the last build.
                        if (sections == lastSections && filters == lastFilters) return@observe
                        lastSections = sections
                        lastFilters = filters
                        // Picks this fragment's own section out of all loaded sections by guid. If
                        // none matches, sortedItems is null and the empty-events text is shown.
                        val currentSection = sections?.firstOrNull { it.guid == section.guid }
                        val sortedItems = currentSection?.items?.filter { !ItemUtils.getRelevantDates(it.dates).isNullOrEmpty() }?.sortedWith(DatesComparator)
                        model.clear()

                        // The slider is added only when at least one sorted item carries the
                        // highlighted attribute. Each slide uses the item title, falling back to
                        // the events string, and opens that item's detail on click.
                        sortedItems?.let { filterHighlighted(it) }?.takeIf { it.isNotEmpty() }?.let { highlightedItems ->
                            val items = mutableListOf<SlideWidget.SliderItem>().apply {
                                highlightedItems.forEach {
                                    val title = it.title ?: appContext.getString(R.string.events)
                                    val image = it.thumbnailUrl
                                    val pinImage = it.thumbnailPath?.value
                                    val color = ""
                                    val onClickListener = View.OnClickListener { _ ->
                                        navigator?.navigateToDetail(null, it.guid)
                                    }

                                    add(SlideWidget.SliderItem(color, title, null, image, pinImage, onClickListener))
                                }
                            }

                            model.add(
                                W.slideWidget(ArrayList(items)).also {
                                    it.paddingTopPx = 16.dp
                                    it.heightPx = 160.dp
                                    it.cornerRadiusPx = 6f.dp
                                    it.spaceBetwenImagesPx = 8.dp
                                    it.pageWidthPercent = 0.3f
                                    it.textGravity = Gravity.BOTTOM
                                }
                            )
                        }

                        // The count of important items decides whether the important row is shown
                        // at all. The click handler recomputes the same list, so it shows whatever
                        // sortedItems held when this build ran.
                        val countImportant = (sortedItems?.let { filterImportant(it)}?.size ?: 0)
                        if(countImportant > 0) {
                            model.add(
                                EventsFilterWidget("Důležité").also {
                                    it.paddingTopPx = 0.dp
                                    it.paddingBottomPx = 2.dp
                                    it.title = appContext.getString(R.string.important)
                                    it.count = countImportant
                                    it.onClickListener = View.OnClickListener {
                                        showEventsSimple(
                                            appContext.getString(R.string.important_events_INT_ARG, sortedItems?.let { filterImportant(it) }?.size ?: 0),
                                            sortedItems?.let { filterImportant(it) } ?: emptyList()
                                        )
                                    }
                                }
                            )
                        }

                        model.add(
                            SpaceWidget().also {
                                it.heightPx = 16.dp
                            }
                        )

                        // Adds one row per saved filter, keyed by the filter name. If
                        // deepCopySimple returns null for a filter, that filter gets no row and
                        // the loop goes on to the next one.
                        filters?.forEach { (key, filter) ->
                            val filterTree = filterTree.deepCopySimple(filter) ?: return@forEach
                            model.add(
                                EventsFilterWidget(key).also {
                                    it.paddingTopPx = 0.dp
                                    it.paddingBottomPx = 2.dp
                                    it.title = key
                                    // Removing a filter deletes it from the prefs and reposts the
                                    // stored filters. The zip then emits again and this whole list
                                    // is rebuilt.
                                    it.cancelOnClick = View.OnClickListener { _ ->
                                        CityguidePrefs.removeNewEventsFilter(key)
                                        newEventsViewModel.filters.postValue(CityguidePrefs.newEventsFilter)
                                    }
                                    // The count and the click target both apply the same copied
                                    // tree to sortedItems. The title shown on click reads like
                                    // "name (4)".
                                    it.count = filteredItems(sortedItems, filterTree).size
                                    it.onClickListener = View.OnClickListener { _ ->
                                        showEventsSimple(
                                            title = "${it.title} (${it.count})",
                                            items = filteredItems(sortedItems, filterTree)
                                        )
                                    }
                                }
                            )
                        }
                        // The add-filter row is offered only while fewer than three filters are
                        // saved, with null counted as none. With two filters it appears; with
                        // three it is hidden.
                        if (filters == null || (filters?.size ?: 0) < 3) {
                            model.add(
                                NewFilterEventWidget("+ Nový filtrovaný seznam").also {
                                    it.paddingTopPx = 4.dp
                                    it.paddingBottomPx = 4.dp
                                    it.title = appContext.getString(R.string.add_filter)
                                    it.accessibilityContentDescription = getString(R.string.access_add_filtered_event)
                                    it.onClickListener = View.OnClickListener {
                                        showAddFilteredDialog()
                                    }
                                }
                            )
                        }

                        if (!sortedItems.isNullOrEmpty()) {
                            var groupCount = 0
                            // The isNullOrEmpty check just above ensures that sortedItems is
                            // non-null here.
                            groupedByDate(sortedItems!!)
                                .forEach { (key, value) ->
                                    if (value.isNotEmpty()) {
                                        model.add(
                                            W.listHeaderWidget(
                                                key,
                                                groupCount++ == 0
                                            )
                                        )
                                        model.addAll(
                                            ListItemResolver.resolve(
                                                value.map { ListItem(it, currentSection) },
                                                navigator,
                                                activity
                                            )
                                        )
                                    }
                                }
                        } else {
                            model.add(
                                W.baseTextWidget(
                                    appContext.getString(R.string.unavailable_events)
                                )
                            )
                        }

                        w.adapter?.updateDataUsingDiffByIdStr(model)
                        w.hideLoading()
                    }
                    // Tied to the view lifecycle, so this observer is dropped when the view is
                    // destroyed, even though the zip observer above uses the fragment itself.
                    sectionViewModel.filterTree.observe(viewLifecycleOwner, filterTreeObserver!!)
                }
            }
        }
    }
    override fun handleControlsToolbar(controls: List<ControlFull>) {
        super.handleControlsToolbar(controls)
        // The date filter is turned on either by a FROM_TO_FILTER control in the section or by the
        // flag passed through the arguments in memory mode.
        if (controls.any { it.type == ControlType.FROM_TO_FILTER.value } || arguments?.getBoolean("BUNDLE_KEY_HAS_FROM_TO") == true) {
            // The true value is read back by showEventsSimple, so that sub-lists opened from this
            // screen carry the date filter on.
            sectionViewModel.filterFromTo.postValue(true)
            val item = createBadgedMenuItem(
                appContext.getString(R.string.filter),
                Icon("assets://calendar_filter", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()
            ) {
                FilterHelper.showFilterDialog(
                    section.guid,
                    sectionColor,
                    childFragmentManager,
                    FilterUsage.NEW_EVENTS
                )
            }

            // The badge is shown while either bound is set. Each observer reads the other bound's
            // current value, because the two LiveData streams change independently.
            sectionViewModel.filterFrom.observe(viewLifecycleOwner) {
                updateBadge(item, it != null || sectionViewModel.filterTo.value != null)
            }
            sectionViewModel.filterTo.observe(viewLifecycleOwner) {
                updateBadge(item, sectionViewModel.filterFrom.value != null || it != null)
            }
        }
    }

    private fun updateBadge(item: MenuItem?, show: Boolean) {
        // Returns quietly when the item or its action view has no badge text view.
        val badgeTextView = item?.actionView?.findViewById<TextView>(R.id.badgeTextView)

        if (badgeTextView != null) {
            badgeTextView.visible(show)
            if(show) {
                badgeTextView.setBackgroundResource(R.drawable.badge_background_primary)
                // The cast throws ClassCastException if the badge's layout params are not
                // FrameLayout.LayoutParams.
                badgeTextView.layoutParams = (badgeTextView.layoutParams as FrameLayout.LayoutParams).also {
                    it.width = 14.dp
                    it.height = 14.dp
                }
            }
        }
    }
    private fun showAddFilteredDialog() {
        // Looks the dialog up by its tag so that repeated clicks do not stack a second copy.
        val dialog = childFragmentManager.findFragmentByTag("dialog_filter_events")
        if (dialog != null) {
            return
        }

        val dialogFragment = NewEventsFilterDialog.newInstance()
        dialogFragment.apply {
            // This block runs only when the dialog already has a window. It then sets the window
            // width to 60% of the screen width, for example 1080 px gives 648, and lets the height
            // wrap its content.
            this.dialog?.window?.let {
                val instance = WindowManager.LayoutParams()
                instance.copyFrom(it.attributes)
                instance.width = (resources.displayMetrics.widthPixels * 0.6).toInt()
                instance.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.attributes = instance
            }
        }.show(childFragmentManager.beginTransaction(), "dialog_filter_events")
    }

    /**
     * Carries the current date bounds and the from/to flag into the sub-list. The flag defaults to
     * false when it was never posted.
     */
    private fun showEventsSimple(title: String, items: List<ItemFull>) {
        val from =  sectionViewModel.filterFrom.value
        val to =  sectionViewModel.filterTo.value
        val fromTo = sectionViewModel.filterFromTo.value ?: false
        showEventsSimple(title, items, fromTo, from, to)
    }

    /**
     * Wraps the items in a SectionFull built in memory and opens a new instance of this fragment
     * with it. The guids of those items send that instance into memory mode.
     */
    private fun showEventsSimple(title: String, items: List<ItemFull>, fromTo: Boolean = false, from: Calendar? = null, to: Calendar? = null) {
        navigator?.navigate(
            newInstanceWithSectionFromMemory(SectionFull().also {
                it.guid = 2135412L
                it.title = title
                it.items = items
            }, fromTo, from, to)
        )
    }

    /**
     * The buckets keep their insertion order: today, tomorrow, the day after tomorrow, and later.
     * Because each test checks any of an item's dates, an item with dates on several days can
     * appear in more than one bucket. An item whose only start dates lie in the past, and which is
     * not long-term, appears in none.
     */
    private fun groupedByDate(list: List<ItemFull>): MutableMap<String, List<ItemFull>> {
        return mutableMapOf(
            "Dnes" to filterToday(list) + filterBeforeAndLongTerm(list).reversed(),
            "Zítra začíná" to filterTommorow(list),
            "Pozítří začíná" to filterDayAfterTommorow(list),
            "Déle začíná" to filterAfter(list)
        )
    }

    private fun startsBeforeDay(item: ItemFull, day: Date): Boolean {
        // Dates without a start date are ignored. The day comparison itself is done by DateUtils.
        return item.dates.any { it.startDate != null && DateUtils.isBefore(it.startDate!!, day) }
    }

    private fun startsAtDay(item: ItemFull, day: Date): Boolean {
        return item.dates.any { it.startDate != null && DateUtils.isSame(it.startDate!!, day) }
    }

    private fun startsAfterDay(item: ItemFull, day: Date): Boolean {
        return item.dates.any { it.startDate != null && DateUtils.isAfter(it.startDate!!, day) }
    }

    // An event is long-term when its relevant dates span more than five days
    private fun isLongterm(item: ItemFull): Boolean {
        // When getRelevantDates returns null or an empty list, the item counts as not long-term.
        val dates = ItemUtils.getRelevantDates(item.dates) ?: return false
        if (dates.isEmpty()) {
            return false
        }
        // Uses the first relevant date that has a start and the last one that has an end, so the
        // span depends on the order returned by getRelevantDates.
        val startDate = dates.firstOrNull { it.startDate != null }?.startDate
        val endDate = dates.lastOrNull { it.endDate != null }?.endDate
        if (startDate == null || endDate == null) {
            return false
        }
        // Integer division drops partial days. A span of 5 days 23 hours gives 5 and is not
        // long-term; a span of exactly 6 days gives 6 and is.
        return (endDate.time - startDate.time) / (1000 * 60 * 60 * 24) > 5
    }

    private fun filterBeforeAndLongTerm(list: List<ItemFull>) =
            list.filter { startsBeforeDay(it, Date()) && isLongterm(it) }

    private fun filterToday(list: List<ItemFull>) =
            list.filter { startsAtDay(it, Date()) }

    private fun filterTommorow(list: List<ItemFull>) =
            list.filter { startsAtDay(it, Date().addXdays(1)) }

    private fun filterDayAfterTommorow(list: List<ItemFull>) =
            list.filter { startsAtDay(it, Date().addXdays(2)) }

    /**
     * Matches items with any start date after the date two days ahead, as judged by
     * DateUtils.isAfter.
     */
    private fun filterAfter(list: List<ItemFull>) =
            list.filter { startsAfterDay(it, Date().addXdays(2)) }

    private fun filterNotLongterm(list: List<ItemFull>) =
            list.filter { !isLongterm(it) }

    private fun filterLongterm(list: List<ItemFull>) =
            list.filter { isLongterm(it) }

    private fun filterImportant(list: List<ItemFull>) =
            list.filter {
                // The match is by attribute type only; the attribute's value is not checked.
                it.attributes.any { it.type == AttributeType.EVENT_IMPORTANT.value }
            }

    /**
     * An item matches when any TAG attribute has a value contained in tags. An empty set matches
     * nothing.
     */
    private fun filterByTags(list: List<ItemFull>, tags: Set<String>) =
            list.filter { it.attributes.any {
                it.type == AttributeType.TAG.value && tags.contains(it.value)
            } }

    private fun filterHighlighted(list: List<ItemFull>) =
            list.filter { it.attributes.any {
                it.type == AttributeType.EVENT_HIGHLIGHTED.value
            } }

    /**
     * A null list gives an empty result; otherwise the tree's shouldShowItem decides each item.
     */
    private fun filteredItems(list: List<ItemFull>?, tree: FilterTree): List<ItemFull> {
        return list?.filter {
            tree.shouldShowItem(it)
        } ?: emptyList()
    }

    companion object {
        const val BUNDLE_ITEMS_FROM_MEMORY = "BUNDLE_ITEMS_FROM_MEMORY"

        /**
         * The fragment class comes from getFragmentX with the new_events_default_class string
         * resource. The result is null whenever getFragmentX returns null.
         */
        fun newInstance(section: SectionBrief): Fragment? {
            val bundle =  Bundle().also {
                it.putSerializable("BUNDLE_KEY_SECTION", section)
            }
            return appContext.getFragmentX(R.string.new_events_default_class, bundle)
        }

        fun newInstanceWithSectionFromMemory(sectionFullFromMemory: SectionFull, fromTo: Boolean = false, from: Calendar?, to: Calendar?): NorvolixNewEventsFragment {
            val fragment = NorvolixNewEventsFragment()
            fragment.arguments = Bundle().also {
                it.putSerializable("BUNDLE_KEY_SECTION", sectionFullFromMemory as Serializable)
                // Each date bound is stored only when it is non-null, so a missing key is read
                // back as null in showData.
                from?.let { from ->
                    it.putSerializable("BUNDLE_KEY_FILTER_FROM", from)
                }
                to?.let { to ->
                    it.putSerializable("BUNDLE_KEY_FILTER_TO", to)
                }
                it.putBoolean("BUNDLE_KEY_HAS_FROM_TO", fromTo)
                // Only the guids are stored, as an ArrayList, which is Serializable. showData
                // reads this list back to choose memory mode and posts it to NewEventsViewModel.
                val guids = ArrayList<Long>()
                sectionFullFromMemory.items.forEach { guids.add(it.guid) }
                it.putSerializable(BUNDLE_ITEMS_FROM_MEMORY, guids)
            }
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/**
 * Builds the same four date buckets as the fragment's private groupedByDate, for callers outside
 * this fragment.
 */
fun List<ItemFull>.groupedByDate(): Map<String, List<ItemFull>> {
    return mutableMapOf<String, List<ItemFull>>(
        "Dnes" to filterToday() + filterBeforeAndLongTerm().reversed(),
        "Zítra začíná" to filterTommorow(),
        "Pozítří začíná" to filterDayAfterTommorow(),
        "Déle začíná" to filterAfter()
    )
}

fun ItemFull.startsBeforeDay(date: Date): Boolean =
    this.dates.any {it.startDate != null && DateUtils.isBefore(it.startDate!!, date)}

fun ItemFull.startsAtDay(date: Date): Boolean =
    this.dates.any {it.startDate != null && DateUtils.isSame(it.startDate!!, date)}

fun ItemFull.startsAfterDay(date: Date): Boolean =
    this.dates.any {it.startDate != null && DateUtils.isAfter(it.startDate!!, date)}

// Long-term means more than 5 days between the first known start and the last known end
fun ItemFull.isLongterm(): Boolean {
    val dates: List<CgItemDate> = ItemUtils.getRelevantDates(this.dates) ?: return false
    if (dates.isEmpty()) return false
    val startDate = dates.firstOrNull { it.startDate != null }?.startDate
    val endDate = dates.lastOrNull { it.endDate != null }?.endDate
    if (startDate != null && endDate != null) {
        // Whole hours are computed first and then whole days, which gives the same floor as
        // dividing by a full day. For example, 143 hours gives 5 days and is not long-term, while
        // 144 hours gives 6 days and is.
        val numOfHours = (endDate.time - startDate.time) / (1000 * 60 * 60)
        val numOfDays = numOfHours / 24
        return numOfDays > 5
    }
    return false
}

/**
 * Each call creates a fresh Date(), so results follow the current time at the moment of the call.
 */
fun List<ItemFull>.filterBeforeAndLongTerm() = filter { it.startsBeforeDay(Date()) && it.isLongterm()}
fun List<ItemFull>.filterToday() = filter {it.startsAtDay(Date())}
fun List<ItemFull>.filterTommorow() = filter {it.startsAtDay(Date().addXdays(1))}
fun List<ItemFull>.filterDayAfterTommorow() = filter {it.startsAtDay(Date().addXdays(2))}
fun List<ItemFull>.filterAfter() = filter {it.startsAfterDay(Date().addXdays(2))}

fun List<ItemFull>.filterNotLongterm() = filter { !it.isLongterm()}
fun List<ItemFull>.filterLongterm() = filter { it.isLongterm()}
fun List<ItemFull>.filterImportant() = filter { it.attributes.any {attr -> attr.type == AttributeType.EVENT_IMPORTANT.value } }
/**
 * An item matches when any of its TAG attributes has a value in tags.
 */
fun List<ItemFull>.filterByTags(tags: Set<String>) =
    filter { item -> item.attributes.any { it.type == AttributeType.TAG.value && tags.contains(it.value) } }

/**
 * Private to this file; items match when any attribute has the highlighted type.
 */
private fun List<ItemFull>.filterHighlighted() =
    filter { item -> item.attributes.any { it.type == AttributeType.EVENT_HIGHLIGHTED.value } }
