/*
 * Builds a home dashboard that shows each section as a tile in a grid. The widget provider sets up
 * the grid, and its loadData calls showData. showData takes the section list once, sorts it by the
 * order the user saved, and fills new-item counts into viewModel.newCountMap. It then cuts a
 * shared background image into per-cell pieces, builds one widget per section and pushes the list
 * to the adapter. prepareNavigation separately sets up the big toolbar, the status bar colour and
 * the bottom navigation.
 */
package cz.norvolix.app

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.BackgroundImageCut
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.CityguidePrefsCache
import cz.jalmevel.cityguide.utils.DashboardLayoutUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

open class NorvolixDashboardFragment : BaseDynamicWidgetFragmentV2() {

    private val toolbarItemColor = if (c.toolbarType == 1) appContext.getThemeColor(R.attr.bigtoolbarMenuItemTint) else appContext.getThemeColor(
        R.attr.toolbarMenuItemTint)

    /**
     * The column count from here sets both the grid span and the tile width in showData, so the
     * two always agree.
     */
    var dashboarLayoutUtils = DashboardLayoutUtils().apply {
        preferredMaxColumns = 2
    }

    override val w = object : BaseWidgetProvider2() {
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            return MyDynamicWidgetRecyclerAdapter(
                this@NorvolixDashboardFragment.activity!!,
                MyMapperContext())
        }

        // Rebuilds the tiles each time the base load finishes.
        override fun loadData() {
            super.loadData()
            showData()
        }

        override fun initAdditional() {
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
            rootView?.setBackgroundColor(Color.WHITE)
            recyclerView?.let {
                val dp = 8.getDp()
                it.setPadding(dp, dp, dp, dp)
            }
            // The span count is recomputed on each setup, so it matches the value showData reads
            // for tile sizing.
            layoutManager = GridLayoutManager(this@NorvolixDashboardFragment.context, dashboarLayoutUtils.numberOfComlumns())
            // Runs last, so subclasses can change what was set up above.
            addToInitAdditional(this)

        }
    }

    //to override
    open fun addToInitAdditional(w: BaseWidgetProvider2) {
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.apply {
            // A toolbarType of 3 omits the big header image. The small-toolbar logo is passed
            // either way.
            showBigToolbar(
                title = this@NorvolixDashboardFragment.sectionTitle,
                showBack = false,
                heightPx = ViewGroup.LayoutParams.WRAP_CONTENT,
                imageRes = if (c.toolbarType == 3) null else R.drawable.bigtoolbar_image,
                showExpandedTitle = true,
                smallToolbarImageRes = R.drawable.logo_norvolix
            )
        }

        sectionColorDark?.let { activity.window.statusBarColor = it }

        (activity as? MainActivity)?.hideStatusBar(false)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    /**
     * runBlocking waits for the launched child, so newCountMap is filled before showData builds
     * badges. The calling thread blocks while the database queries run. Only sections with a
     * BUBBLE_COUNT control get an entry. Existing entries stay, and a section's entry is
     * overwritten each time.
     */
    fun loadItemCount(sections: List<SectionBrief>) = runBlocking {
        launch(Dispatchers.Default) {
            if (viewModel.newCountMap == null) {
                viewModel.newCountMap = HashMap()
            }
            sections.forEach { s ->
                if (s.controls.orEmpty().isNotEmpty()) {
                    if (s.controls.orEmpty().firstOrNull { it.type == ControlType.BUBBLE_COUNT.value } != null) {
                        viewModel.newCountMap?.put(s.guid, App.database.itemDao().getNewItemCount(s.guid, CityguidePrefsCache.sectionReadAt(s.guid)))
                    }
                }
            }
        }
    }

    /**
     * Subclasses that override without calling super skip count loading, so count badges fall back
     * to whatever newCountMap already holds.
     */
    open fun additionalFunToShowData(sections: List<SectionBrief>) {
        loadItemCount(sections)
    }

    override fun showData() {
        viewModel.sectionsDashboard.observeOnce { sections ->
            val dashboardSaved = CityguidePrefs.loadDashboardMap()
            // Sections without a saved position are offset past the largest saved one, so they
            // sort after all saved sections. Example: with saved {a:0, b:3}, addSaved is 4, and an
            // unsaved section with sortIndex 2 sorts at 6, after b.
            val maxSaved = dashboardSaved.values.maxOrNull() ?: 0
            val addSaved = maxSaved + 1
            val sections = sections.sortedWith(Comparator { o1, o2 ->
                val v1 = if (dashboardSaved.contains(o1.guid)) dashboardSaved[o1.guid] else ((o1.sortIndex ?: 1000) + addSaved)
                val v2  = if (dashboardSaved.contains(o2.guid)) dashboardSaved[o2.guid] else ((o2.sortIndex ?: 1000) + addSaved)

                return@Comparator compareValues(v1, v2)
            })

            additionalFunToShowData(sections)

            val sectionsCount = dashboarLayoutUtils.numberOfComlumns()
            val cellWidth = dashboarLayoutUtils.tileWidth(sectionsCount)

            // If there is a partial last row, the image is cut for one extra row. Example: 5
            // sections in 2 columns gives 2 + 1 = 3 rows.
            val hasReminder = sections.size % sectionsCount != 0

            val cut = if (c.tileBackgroundBitmapRes != null)
                BackgroundImageCut(c.tileBackgroundBitmapRes!!, sectionsCount, sections.size / sectionsCount + if (hasReminder) 1 else 0)
            else
                null


            val model = MyDynamicWidgetListModel()
            sections.forEachIndexed { index, section ->
                val textBubbleGUID = section.controls?.firstOrNull { it.type == ControlType.NEW_BADGE.value }?.name
                val textBubble = textBubbleGUID ?: viewModel.newCountMap?.get(section.guid)?.toString()
                model.add(dashboarLayoutUtils.getWidget(
                    section,
                    navigator,
                    sectionsCount,
                    cellWidth,
                    textBubble,
                    ColorsUtils.colorFromRGB(if (textBubbleGUID != null) RC_UI.colors.badgeNewTintColor else RC_UI.colors.badgeTintColor),
                    ColorsUtils.colorFromRGB(if (textBubbleGUID != null) RC_UI.colors.badgeNewBackgroundColor else RC_UI.colors.badgeBackgroundColor),
                    backgroundBitmap = cut?.get(index % sectionsCount, index.div(sectionsCount))))
            }

            // If the adapter has not been created yet, the built model is dropped.
            w.adapter?.updateData(model)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
