/*
 * Builds the dashboard as a grid of section tiles and fills the toolbar menu with root action bar
 * controls and action bar sections. The widget provider's loadData calls showData. showData reads
 * the dashboard sections once, orders them by the user's saved positions and then by their default
 * sort index, and drops hidden ones unless hidden sections are shown. It then fills badge counts
 * and hands one widget per tile to the adapter. Subclasses hook in through addToInitAdditional and
 * additionalFunToShowData; DashboardEditFragment gets no menu items and non-clickable tiles.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.BackgroundImageCut
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.CityguidePrefsCache
import cz.jalmevel.cityguide.utils.DashboardLayoutUtils
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

open class DashboardFragment : BaseDynamicWidgetFragmentV2() {

    var dashboarLayoutUtils: DashboardLayoutUtils = DashboardLayoutUtils()

    /**
     * The tint is chosen once, at construction: toolbarType 1 takes the big toolbar tint and every
     * other type takes the normal one.
     */
    private val toolbarItemColor = if (c.toolbarType == 1) appContext.getThemeColor(R.attr.bigtoolbarMenuItemTint) else appContext.getThemeColor(R.attr.toolbarMenuItemTint)

    // ----------------------------------------------------------------------------------------------------------------
    // widget provider

    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {

            // The activity is forced non-null here, so the adapter must only be created while the
            // fragment is attached.
            return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        }

        override fun loadData() {
            super.loadData()

            // After the base loading, the whole grid is rebuilt from the view model's sections.
            showData()
        }

        override fun initAdditional() {

            recyclerView?.also {

                it.overScrollMode = View.OVER_SCROLL_NEVER
            }

            rootView?.also {

                it.setBackgroundColor(Color.WHITE)
            }

            recyclerView?.also {

                it.setPadding(8.getDp(),
                        8.getDp(),
                        8.getDp(),
                        8.getDp())
            }

            // The column count must match the one showData reads again for tile width, rows and
            // background cuts, so both come from the same dashboarLayoutUtils.
            layoutManager = GridLayoutManager(context, dashboarLayoutUtils.numberOfComlumns())

            // The subclass hook runs last, so it can override the padding, background or layout
            // manager set above.
            addToInitAdditional(this)
        }
    }

    open fun addToInitAdditional(w: BaseWidgetProvider2) {}

    // ----------------------------------------------------------------------------------------------------------------
    // menu

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The edit screen shows none of these toolbar items.
        if (this !is DashboardEditFragment) {

            if (DevPrefs.isDevOrDebug()) {

                handleDevMenuItems()
            }

            // observeOnce means only the first emitted control list becomes menu items; later
            // changes do not rebuild the menu.
            viewModel.controlsRootActionBar.observeOnce { controls ->

                controls.forEach { control ->

                    // icon
                    // ------------------------------------------------------------------------------------------------

                    if (control.iconUrl != null && control.iconUrl!!.isNotBlank()) {

                        // Only controls with a non-blank icon URL get an icon item; null or blank
                        // icons fall through to a capitalized text item that navigates to
                        // control.url.
                        createMenuItem(control.value ?: "",
                                Icon(control.iconUrl, appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable(),
                                control.value ?: "",
                                DashboardFragmentOpenControlUrl(this, control)
                        )
                    }
                    // text
                    // ------------------------------------------------------------------------------------------------

                    else {

                        createCapitalTextMenuItem(control.value ?: "") {

                            navigator?.navigate(control.url)
                        }
                    }
                }
            }

            // A null section list adds nothing; each section becomes an icon item that opens that
            // section.
            viewModel.sectionsActionBar.observeOnce { sections ->

                sections?.forEach { section ->

                    createMenuItem(section.title ?: "",
                            Icon(section.iconUrl, appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable(),
                            onClick = DashboardFragmentOpenSection(this, section)
                    )
                }
            }
        }
    }

    fun handleDevMenuItems() {}

    // ----------------------------------------------------------------------------------------------------------------

    override fun prepareNavigation(activity: FragmentActivity) {

        // With the big toolbar on, the dashboard shows it without a back button, and toolbarType 3
        // shows it without an image; otherwise the base navigation setup applies.
        if (c.bigToolbarOnlyDashboard) {

            (activity as? MainActivity)?.showBigToolbar(title = sectionTitle,
                    showBack = false,
                    imageRes = if (c.toolbarType == 3) null else R.drawable.bigtoolbar_image)

            // The status bar is recolored only when a dark section color exists.
            sectionColorDark?.also {

                activity.window.statusBarColor = it
            }

            (activity as? MainActivity?)?.hideStatusBar(false)
        }
        else super.prepareNavigation(activity)

        (activity as? MainActivity?)?.handleBottomNavigation(handle = true)
    }

    // ----------------------------------------------------------------------------------------------------------------

    open fun additionalFunToShowData(sections: List<SectionBrief>) {
        // Overrides that skip super lose the bubble counts that showData reads from newCountMap.
        loadItemCount(sections)
    }

    /**
     * runBlocking waits for its launched child, so the counts are written before this returns and
     * the returned Job is already finished; this blocks the calling thread during the database
     * reads.
     */
    fun loadItemCount(sections: List<SectionBrief>): Job = runBlocking {

        launch(Dispatchers.Default) {

            // The map is created once and then reused; entries are overwritten per guid, and
            // entries for sections no longer listed stay.
            if (viewModel.newCountMap == null) {

                viewModel.newCountMap = HashMap()
            }

            sections
                    .forEach { section ->

                        if (section.controls?.any { it.type?.equals(ControlType.BUBBLE_COUNT.value) == true } == true) {

                            // Only sections with a BUBBLE_COUNT control are counted: their items
                            // that are newer than the section's last read time.
                            viewModel.newCountMap?.set(section.guid, App.database.itemDao().getNewItemCount(section.guid, CityguidePrefsCache.sectionReadAt(section.guid)))
                        }
                    }
        }
    }

    override fun showData() {

        viewModel.sectionsDashboard.observeOnce { sections ->

            val showHidden = TicketProfiPrefs.showHidden()

            val savedSortIndexes = CityguidePrefs.loadDashboardMap()
            // Unsaved sections are pushed after every saved one. With saved {a:0, b:3},
            // maxSortIndex is 4, so an unsaved section with sortIndex 2 sorts at 6, and one with
            // no sortIndex sorts at 1004. An empty map gives 1.
            val maxSortIndex = 1 + (savedSortIndexes.values.maxOrNull() ?: 0)

            sections.sortedWith(Comparator { p1, p2 ->

                val p1sort = if (savedSortIndexes.containsKey(p1.guid)) savedSortIndexes[p1.guid] else (p1.sortIndex ?: 1000) + maxSortIndex
                val p2sort = if (savedSortIndexes.containsKey(p2.guid)) savedSortIndexes[p2.guid] else (p2.sortIndex ?: 1000) + maxSortIndex

                // sortedWith is stable, so equal keys keep their incoming order; filtering happens
                // after sorting.
                compareValues(p1sort, p2sort)
            })
                    .filter { showHidden || it.type?.equals(SectionType.DASHBOARD.value) == true }
                    .also { sections ->

                        // additionalFunToShowData
                        // ------------------------------------------------------------------------------------------------

                        additionalFunToShowData(sections)

                        // grid size
                        // ------------------------------------------------------------------------------------------------

                        val columns = dashboarLayoutUtils.numberOfComlumns()
                        val tileSize = dashboarLayoutUtils.tileWidth(columns)

                        // This is ceiling division: 7 sections in 3 columns gives 2 full rows plus
                        // 1 partial row, so 3 rows.
                        val rows = (if (sections.size % columns != 0) 1 else 0) + (sections.size / columns)

                        // With no tile background resource set, tiles get no background piece.
                        val bitmapCut = c.tileBackgroundBitmapRes?.let { BackgroundImageCut(it, columns, rows) }

                        // model
                        // ------------------------------------------------------------------------------------------------

                        val isDashboard = this !is DashboardEditFragment

                        val model = MyDynamicWidgetListModel()
                        sections.forEachIndexed { index, it ->

                            val newBadge = it.controls?.firstOrNull { it.type?.equals(ControlType.NEW_BADGE.value) == true }?.value
                            // A NEW_BADGE value wins over the stored count and also switches both
                            // badge colors to the new palette; with neither present, the bubble
                            // text is null.
                            val bubble = newBadge ?: viewModel.newCountMap?.get(it.guid)?.toString()

                            // Each tile's background piece is addressed by column and row: with 3
                            // columns, index 4 takes column 1, row 1.
                            model.add(dashboarLayoutUtils.getWidget(section = it,
                                    navigator = navigator,
                                    columns = columns,
                                    computedWidth = tileSize,
                                    bubbleText = bubble,
                                    bubbleTintColor = ColorsUtils.colorFromRGB(if (newBadge != null) RC_UI.colors.badgeNewTintColor else RC_UI.colors.badgeTintColor),
                                    bubbleColor = ColorsUtils.colorFromRGB(if (newBadge != null) RC_UI.colors.badgeNewBackgroundColor else RC_UI.colors.badgeBackgroundColor),
                                    backgroundBitmap = bitmapCut?.get(index % columns, index / columns),
                                    clickable = isDashboard))
                        }

                        // If the adapter does not exist yet, the built model is dropped.
                        w.adapter?.updateData(model)
                    }
        }
    }
}
