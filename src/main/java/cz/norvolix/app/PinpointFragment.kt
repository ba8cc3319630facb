/*
 * Builds a scrollable widget list that shows up to three news items and three upcoming events,
 * each with a "show all" button. The widget provider's loadData calls showData(), and that starts
 * setObs. setObs observes pinpointMsg once and posts the first message's section guid to
 * sectionViewModel. It then observes the sections once, derives a filter set and sort type from
 * the matching section's controls, and zips the filtered section data with pinpointEvents. The
 * zipped result goes to showData(msgs, events), which rebuilds the whole list and diffs it into
 * the adapter.
 */
package cz.norvolix.app

import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.TOOLBAR_DONT_SHOW_BACK
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.DatesComparator
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.widget.WeatherWidget
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.norvolix.app.widgets.NorvolixHeaderWidget

class PinpointFragment : BaseDynamicWidgetFragmentV2() {
    /**
     * Created lazily, so ViewModelProvider is only reached on first use, which happens after
     * loadData; it is scoped to this fragment.
     */
    val sectionViewModel by lazy { ViewModelProvider(this).get(SectionViewModel::class.java)}
    override var sectionTitle: String = appContext.getString(R.string.pinpoint_fragment_title)

    /**
     * Holds the last message list passed to showData from the zipped observer; a run that falls
     * back to events only leaves it unchanged.
     */
    var msgs : List<ItemFull> = emptyList()
    var event : List<ItemFull> = emptyList()

    /**
     * createAdapter dereferences activity with !!, so the provider must only build its adapter
     * while the fragment is attached.
     */
    override val w = object : BaseWidgetProvider2() {
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        override fun loadData() {
            super.loadData()
            // Chains loading into the fragment's showData(), which registers the one-shot
            // observers that produce the actual rows.
            showData()
        }

        override fun setObservers() {
            super.setObservers()
        }

        override fun initAdditional() {
            super.initAdditional()
            if (c.toolbarType != 1) scrollBarHeight = getDp(100)

        }
    }

    override fun prepareNavigation(activity: FragmentActivity): Unit = with(activity) {
        // A missing arguments bundle or key defaults to false, so the back button is shown unless
        // the caller explicitly sets the flag.
        val hideBackButton = arguments?.getBoolean(TOOLBAR_DONT_SHOW_BACK) ?: false
        (this as? MainActivity)?.showToolbar(sectionColor, sectionTitle, !hideBackButton)
        // The status bar colour changes only when a dark section colour exists; a host that is not
        // MainActivity gets only this step.
        sectionColorDark?.let { window.statusBarColor = it }
        (this as? MainActivity)?.hideStatusBar(false)
        (this as? MainActivity)?.handleBottomNavigation(true)
    }

    private fun handleSort(sortControl: ControlFull){
        // Posts nothing when the control has no options or the first option has a null type.
        sortControl.options.firstOrNull()?.type?.let{
            sectionViewModel.sortType.postValue(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun showData() {
        super.showData()
        setObs()

    }

    /**
     * Always adds the news block before the events block; within each block exactly one of the
     * placeholder text or the rows plus "show all" button is added, depending on emptiness.
     */
    fun showData(msgs: List<ItemFull>, events: List<ItemFull>) {
        val dataSet = MyDynamicWidgetListModel()
        val space = SpaceWidget()
        space.heightPx = getDp(8)
        dataSet.add(space)
        if (RC.hasWeather) dataSet.add(WeatherWidget())
        dataSet.add(
                NorvolixHeaderWidget()
                        .apply {
                            this.text = appContext.getString(
                                R.string.latest_news
                            )

                            this.paddingLeftPx = getDp(16)
                            this.paddingRightPx = getDp(16)
                        })

        if (msgs.isEmpty()) dataSet.add(W
                .baseTextWidget(
                        "${appContext.getString(
                            R.string.unavailable_news
                        )}"
                ).apply {
                    paddingTopPx = getDp(0)
                    paddingLeftPx = getDp(16)
                    paddingRightPx = getDp(16)
                })

        for (item in msgs) dataSet.add(plzenlistItemWidgetFromPojo(item, clickListener = {
            navigator?.navigateToDetail(itemGuid = item.guid)
        }))

        if(msgs.isNotEmpty())
            dataSet.add(W
                    .roundedButton(text = "Zobrazit vše",
                    onClick = {
                        App.database.sectionDao().loadBriefByUrl("cityguide://news").observeOnce(androidx.lifecycle.Observer {
                            navigator?.navigate(it)
                        })
                    }).apply {
                fillColor = appContext.getThemeColor(R.attr.colorPrimary)
                textColor = appContext.getETColor(R.color.white)
                heightPx = getDp(50)
                widthPx = MATCH_PARENT
                roundRadiusPx = getDp(30f)
                paddingLeftPx = getDp(16)
                paddingRightPx = getDp(16)
                paddingBottomPx = getDp(24)
                isEnable = true
            })

        // Events without relevant dates are dropped before sorting, so the date buckets below only
        // see dated items already in DatesComparator order.
        val dates = events.filter { item -> !ItemUtils.getRelevantDates(item.dates).isNullOrEmpty() }.sortedWith(DatesComparator)

        // today first, then ongoing and long-term, tomorrow, the day after and later; at most three
        val arr = listOf(
            dates.filterToday() ?: emptyList(),
            dates.filterBeforeAndLongTerm()?.reversed() ?: emptyList(),
            dates.filterTommorow() ?: emptyList(),
            dates.filterDayAfterTommorow() ?: emptyList(),
            dates.filterAfter() ?: emptyList()
        ).flatten().let { it.subList(0, Math.min(it.size, 3)) }

        dataSet.add(
            NorvolixHeaderWidget()
                .apply {
                    this.text = appContext.getString(
                        R.string.coming_events
                    )

                    this.paddingLeftPx = getDp(16)
                    this.paddingRightPx = getDp(16)
                })

        // arr has at most three items after truncation. For example, with 2 events today and 5
        // ongoing, it holds both of today's events and the first item of the reversed ongoing
        // list. A bucket filter returning null counts as an empty bucket.
        if (arr.isEmpty()) dataSet.add(W
                .baseTextWidget(
                        "${appContext.getString(
                            R.string.unavailable_events
                        )}"
                ).apply {
                    paddingTopPx = getDp(0)
                    paddingLeftPx = getDp(16)
                    paddingRightPx = getDp(16)
                })

        for (item in arr) dataSet.add(plzenlistItemWidgetFromPojo(item, clickListener = {
            navigator?.navigateToDetail(itemGuid = item.guid)
        }))

        if(arr.isNotEmpty())
            dataSet.add(W
                    .roundedButton(text = "Zobrazit vše",
                    onClick = {
                        App.database.sectionDao().loadBriefEventsByUrl().observeOnce(androidx.lifecycle.Observer {
                            navigator?.navigate(it)
                        })
                    }).apply {
                fillColor = appContext.getThemeColor(R.attr.colorPrimary)
                textColor = appContext.getETColor(R.color.white)
                heightPx = getDp(50)
                widthPx = MATCH_PARENT
                roundRadiusPx = getDp(30f)
                paddingLeftPx = getDp(16)
                paddingRightPx = getDp(16)
                paddingBottomPx = getDp(24)
                isEnable = true
            })

        // Replaces the list via diffing; when the adapter has not been created yet, the safe call
        // skips the update and nothing is rendered.
        w.adapter?.updateDataUsingDiff(dataSet)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every observer here is one-shot, so each call renders at most once per chain; a later data
     * change needs another call.
     */
    fun setObs(){
        viewModel.pinpointEvents.observeOnce{

        }
        viewModel.pinpointMsg.observeOnce{ item ->
            val sectionGuid = sectionViewModel.sectionGuid
            // Posts null when the message list is empty; sectionViewModel then resolves sections
            // for that guid.
            sectionGuid.postValue(item.firstOrNull()?.itemSection)
            sectionViewModel.sections.observeOnce{
                // When no section matches the first message's section guid, the screen still
                // renders events, and the news block shows the unavailable placeholder.
                val msgItem = it.firstOrNull { section ->
                    section.guid == item.firstOrNull()?.itemSection
                } ?: run {
                    viewModel.pinpointEvents.observeOnce { events -> showData(emptyList(), events ?: emptyList()) }
                    return@observeOnce
                }
                // Control types that ControlType.fromInt cannot map are dropped; null controls
                // yield a null set, replaced by an empty set below.
                val filters = msgItem.controls?.mapNotNull {
                    ControlType.fromInt(it.type)
                }?.toSet()
                // Only the first SORT control's first option is used, and sortType is posted
                // before the filtered data is requested.
                msgItem.controls?.firstOrNull { it.type == ControlType.SORT.value }?.options?.firstOrNull()?.type?.let {
                    sectionViewModel.sortType.postValue(it)
                }
                // Zipping makes the render wait until both the filtered sections and the events
                // have a value; a null result from filteredSecEag renders nothing.
                sectionViewModel.filteredSecEag(filters ?: emptySet(),sectionViewModel.sections)?.let { data ->
                    data.zip(viewModel.pinpointEvents).observeOnce{ zipped ->
                        val sectionFulls = zipped.first  as List<SectionFull>?
                        val msgSection = sectionFulls?.find { it.guid == item.firstOrNull()?.itemSection }
                    println("XXXX observe count item ${ msgSection?.items?.size}")
                        msgSection?.apply {
                            this.items?.apply {

                                // Takes the first three items of the message section; for example,
                                // 5 items give indices 0 to 2, and 2 items give both.
                                val msgItemsList =
                                    subList(0, Math.min(size, 3))
                                // A null events value returns without rendering and without
                                // updating msgs or event.
                                val eventsList = zipped.second as List<ItemFull>? ?: return@observeOnce
                                msgs = msgItemsList
                                event = eventsList
                                showData(msgItemsList,eventsList)
                            }
                        }

                    }
                }
            }
        }

    }

    // List row of an item (message or event) opening the item's detail
    private fun plzenlistItemWidgetFromPojo(item: ItemFull, clickListener: () -> Unit) =
        W.listItemWidgetFromPojo(item, null, onClick = clickListener)

}
