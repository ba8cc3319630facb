/*
 * Builds the pinpoint screen as one list of widgets from three sources: news, upcoming events, and
 * database rows for the favorite GUIDs kept in preferences. When the widget provider loads data it
 * calls showData, which combines the three sources and renders once all are present. The model is
 * built in a fixed order: top spacer, optional weather, news, events, then optional favorites.
 * Each section has a header whose button opens the full section. The extension functions at the
 * end let the zipped triple be destructured in the observer.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DatesComparator
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.cityguide.widget.W.baseTextWidget
import cz.jalmevel.cityguide.widget.W.listHeaderWidget
import cz.jalmevel.cityguide.widget.WeatherWidget
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.network.experimental.Tupple3
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

class PinpointFragment : BaseDynamicWidgetFragmentV2() {

    /**
     * Resolved once, when the fragment is created, from the application context.
     */
    override var sectionTitle: String = appContext.getString(R.string.pinpoint_fragment_title)

    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        // The !! throws if the fragment is not attached to an activity when the adapter is
        // created.
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter = MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        override fun loadData() {
            super.loadData()
            // Each provider load rebuilds the whole list by calling showData.
            showData()
        }

        override fun initAdditional() {
            super.initAdditional()
            // extra scroll space, except for toolbar type 1
            if (c.toolbarType != 1) {
                scrollBarHeight = 100.dp
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // The safe cast means a host that is not MainActivity gets no bottom-navigation change.
        val ma = activity as? MainActivity
        ma?.handleBottomNavigation(true)
    }

    override fun showData() {
        val favorites = CityguidePrefs.favoriteItems
        viewModel.pinpointEvents.observe(this) {}

        // The three values arrive destructured through the component functions at the end of the
        // file. If any of them is null, the block returns and the adapter keeps its previous data.
        viewModel.pinpointMsg.zip(
            viewModel.pinpointEvents,
            App.database.itemDao().loadByGuids(favorites.toList())
        ).observe(this)
        {
            (news, events, favoriteList) ->
            if (news == null) return@observe
            if (events == null) return@observe
            if (favoriteList == null) return@observe

            val model = MyDynamicWidgetListModel()

            val topSpace = SpaceWidget()
            topSpace.heightPx = 8.dp
            model.add(topSpace)

            if (RC.hasWeather)
                model.add(WeatherWidget())

            //region Novinky
            val latestNewsLabel = appContext.getString(R.string.latest_news)
            // With no news the header button gets an empty label, so "show all" is only labelled
            // when there is something to show.
            val latestNewsButtonText = if (news.isNullOrEmpty()) "" else appContext.getString(R.string.show_all)
            val newsHeardWidget = listHeaderWidget(latestNewsLabel, true, 0L, latestNewsButtonText)
            {
                // The news section is looked up by URL and observed once, so a later database
                // change does not navigate again.
                App.database.sectionDao()
                    .loadBriefByUrl("cityguide://news")
                    .observeOnce {
                        navigator?.navigate(it)
                    }
            }
            model.add(newsHeardWidget)

            // The null check above has already passed, so this only catches an empty list.
            if (news.isNullOrEmpty()) {
                val textWidget = baseTextWidget(appContext.getString(R.string.unavailable_news))
                textWidget.paddingTopPx = 0.dp
                model.add(textWidget)
            }

            model.addAll(ListItemResolver.resolve(news?.map { ListItem(it, null) } ?: listOf(), navigator))
            //endregion

            //region Akce
            val events = events.filter { !ItemUtils.getRelevantDates(it.dates).isNullOrEmpty() }
                .sortedWith(DatesComparator)
                .let { it.subList(0, Math.min(it.size, 3)) }
            // From here on, events is the filtered list: events with no relevant dates are
            // dropped, the rest sorted by DatesComparator and cut to at most three. For example,
            // five qualifying events leave the first three after sorting.
            val eventsLabel = appContext.getString(R.string.coming_events)
            val eventsButtonText = if (events.isNotEmpty()) appContext.getString(R.string.show_all) else ""
            val eventsHeardWidget = listHeaderWidget(eventsLabel, false, 0L, eventsButtonText)
            {
                // Like the news header, this observes once and hands the loaded section to the
                // navigator.
                App.database.sectionDao()
                    .loadBriefEventsByUrl()
                    .observeOnce {
                        navigator?.navigate(it)
                    }
            }
            model.add(eventsHeardWidget)

            if (events.isNullOrEmpty()) {
                val textWidget = baseTextWidget(appContext.getString(R.string.unavailable_events))
                textWidget.paddingTopPx = 0.dp
                model.add(textWidget)

            }

            model.addAll(ListItemResolver.resolve(events?.map { ListItem(it, null) } ?: listOf(), navigator))

            if (RC.hasFavorites) {
                //region Oblibene
                val latestNewsLabel = appContext.getString(R.string.favourite)
                // This check uses the GUID set from preferences, not the loaded rows. If stored
                // GUIDs have no matching rows, the button is labelled but fewer items, or none,
                // are listed.
                val latestNewsButtonText = if (favorites.isEmpty()) "" else appContext.getString(R.string.show_all)
                val favoritesHeardWidget = listHeaderWidget(latestNewsLabel, false, 0L, latestNewsButtonText)
                {
                    // open section
                    navigator?.navigate(FavoriteFragment())
                }
                model.add(favoritesHeardWidget)

                if (favorites.isEmpty()) {
                    val textWidget = baseTextWidget(appContext.getString(R.string.unavailable_favourites))
                    textWidget.paddingTopPx = 0.dp
                    model.add(textWidget)
                }

                model.addAll(ListItemResolver.resolve(favoriteList?.map { ListItem(it, null) } ?: listOf(), navigator))
                //endregion
            }

            // If the provider has no adapter yet, the built model is dropped.
            w.adapter?.updateData(model)
            //endregion
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

// Tupple3 (of zipped live data) read as (first, second, third)
private operator fun <A, B, C> Tupple3<A, B, C>.component1(): A = first
private operator fun <A, B, C> Tupple3<A, B, C>.component2(): B = second
private operator fun <A, B, C> Tupple3<A, B, C>.component3(): C = third
