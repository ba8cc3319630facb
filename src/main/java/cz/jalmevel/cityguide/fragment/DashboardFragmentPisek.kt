/*
 * Builds the dashboard as a two-column grid of widgets: a header, a slider of events, then one
 * button per section. showData merges three view-model sources and rebuilds the whole widget list
 * on every emission, returning early while sections or events are null. Header, slider and button
 * heights are all derived from the display size so they share the screen. The widget provider
 * calls showData from loadData, and the finished list reaches the adapter only inside the
 * activity's transformFromSplash callback.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.DatesComparator
import cz.jalmevel.cityguide.utils.getDateSubtitleString
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.viewModel.ignoreHiddenAndPassed
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.EtColorHex
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDispleyHeightPx
import cz.jalmevel.et_kutils.getDispleyWidthPx
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import timber.log.Timber
import kotlin.math.roundToInt

open class DashboardFragmentPisek : BaseDynamicWidgetFragmentV2() {

    /**
     * Hides the toolbar and status bar only when the host is MainActivity; the transparent status
     * bar color is set for any activity.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        val prevActivity = activity as? MainActivity
        prevActivity?.hideToolbar()
        (activity as? MainActivity)?.hideStatusBar(true)
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.transparent)
    }

    override fun showData() {
        val vModel = ViewModelProvider(this)[CityguideViewModel::class.java]


        // Only logs the number of items pending deletion each time that list changes.
        App.database.itemDao().loadAllToBeDeleted().observe(this) {
            Timber.i(it.size.toString())
        }

        zip(vModel.sectionsDashboard, vModel.dashboardEvents, vModel.newMsgCount).observe(this) {
            val sections = it.first ?: return@observe
            val it2 = it.second
            // Hidden and passed events are dropped and the rest are sorted by DatesComparator.
            val dashboardEvents = it2?.let { events -> events.ignoreHiddenAndPassed() }?.sortedWith(DatesComparator) ?: return@observe
            // A zero count becomes null, the same as a missing count, so no bubble value is
            // passed.
            val newMsgCount = (it.third ?: 0).takeIf { it != 0 }

            val model = MyDynamicWidgetListModel()

            // Button rows are taken as squares half the screen wide, and sections.size/2 is
            // integer division, so 5 sections count as 2 rows. With a 2000×1000 display and 6
            // sections: 3*1000/2 = 1500, and (2000-1500)/3 ≈ 166.7 per row.
            val rowHeight = (requireActivity().getDispleyHeightPx() - sections.size/2 * requireActivity().getDispleyWidthPx()/2) / 3f

            val cutoutInset = (activity as? MainActivity)?.cutoutInset ?: 0
            // Falls back to the status bar height when the activity reports no cutout inset.
            val topInset = cutoutInset.let { if (it == 0) DisplayUtils.getStatusBarHeight(appContext) else it }
            // The header takes two row heights plus the cutout inset, e.g. 2*166.7 + 0 rounds to
            // 333.
            val headerSize = ((2 * rowHeight) + cutoutInset).roundToInt()

            model.add(W.dasboardTopWidget(R.drawable.ic_header_dashboard) { navigator?.navigate("cityguide://settings") }.apply {
                this.heightPx = headerSize
                this.topInset = topInset
            })

            val slideItems = dashboardEvents.map { item ->
                val bg = "#" + sections.firstOrNull { sec -> sec.guid == item.itemSection }?.color
                // The first attribute of type 1 supplies both the image URL and the local path.
                val imgAtt = item.attributes.firstOrNull { att -> att.type == 1 }
                val imgUrl = imgAtt?.url
                val slidePath = imgAtt?.path?.value
                // The subtitle is blank when the date text equals the unknown-date string; a
                // missing title falls back to the events label.
                SlideWidget.SliderItem(item.getDateSubtitleString().takeIf { it != "Neznámé datum" } ?: "", item.title ?: appContext.getString(R.string.events), null, imgUrl, slidePath) {
                    navigator?.navigateToDetail(null, item.guid, bg.EtColorHex())
                }
            }
            // The slider gets the single remaining row height.
            model.add(W.slideWidget(ArrayList(slideItems)).apply { heightPx = (rowHeight * 1).roundToInt() })

            sections.forEach { section ->
                val btnModel = W.dashboardWidget(Icon(section.iconUrl)).apply {
                    // Null or empty colors leave the widget's default background.
                    section.color?.takeIf { it.isNotEmpty() }?.let { color -> backgroundColorHex = "#$color" }
                    onClickListener = View.OnClickListener { navigator?.navigate(section) }
                    // Only this one section shows the new message count bubble
                    bubbleCount = newMsgCount.takeIf { section.guid == 1100000000006460000 }
                }
                model.add(btnModel)
            }

            (activity as? MainActivity)?.transformFromSplash {
                w.adapter?.updateData(model)
            }
        }
    }

    override val w = object : BaseWidgetProvider2() {
        // Throws if the fragment is not attached to an activity.
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        override fun loadData() {
            super.loadData()
            showData()
        }

        override fun initAdditional() {
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
            // Two spans per row; per-position span sizes come from
            // DashboardFragmentPisekGridSpanSizeLookup.
            val manager = object : GridLayoutManager(context, 2) {
                override fun canScrollVertically(): Boolean {
                    return true
                }
            }.apply {
                spanSizeLookup = DashboardFragmentPisekGridSpanSizeLookup()
            }
            layoutManager = manager
        }
    }

    /**
     * Only defers to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
