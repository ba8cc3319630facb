/*
 * Shows either a list of tickets or a list of locally stored ticket drafts as a widget list driven
 * by TicketViewModel. onCreate subscribes to the view model's LiveData, and each allTickets
 * emission goes to showData, which rebuilds the whole widget model and diffs it into the adapter.
 * refresh only posts the arguments' draft flag into showUncomplete, and swipe-to-refresh, onCreate
 * and onActivityCreated all call it. One class serves both modes, chosen by the UNCOMPLETE_TICKETS
 * argument, which also decides the toolbar title, the header row and whether menu items are
 * created.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.graphics.PorterDuff
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.viewModel.MPError
import cz.jalmevel.cityguide.viewModel.TicketViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.defects.NoDefectsWidget
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketDraftLocal
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class TicketListFragment: SectionWidgetFragment() {

    companion object {

        const val UNCOMPLETE_TICKETS = "UNCOMPLETE_TICKETS"

        /**
         * The default false opens the ticket list; true opens drafts mode, which refresh and
         * onCreateOptionsMenu later read back from the arguments.
         */
        fun newInstance(uncompleteTickets: Boolean = false) = TicketListFragment().apply {
            arguments = Bundle().apply {
                putBoolean(UNCOMPLETE_TICKETS, uncompleteTickets)
            }
        }
    }

    override var sectionTitle: String = appContext.getString(R.string.defect_list_fragment_title)

    /**
     * Being lazy, the view model is created on first access, which happens in onCreate.
     */
    val ticketsViewModel by lazy { ViewModelProvider(this).get(TicketViewModel::class.java) }

    override val w: BaseWidgetProvider2 = TicketListFragmentWidgetProvider(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Pull-to-refresh reuses refresh, so the spinner is stopped by the loading observer below
        // rather than here.
        w.swipeToRefresh {
            refresh()
        }

        ticketsViewModel.loading?.observe(this) {
            w.swipeLayout?.isRefreshing = it
        }

        // The observer body is empty; newTicket and draft clicks read offlineCats.value directly
        // and fall back to an empty list.
        ticketsViewModel.offlineCats.observe(this) { }

        // pair.first is the ticket list and pair.second the drafts, matching showData's two
        // parameters.
        ticketsViewModel.allTickets.observe(this) { pair ->
            showData(pair.first, pair.second)
        }

        ticketsViewModel.error.observe(this) {
            // Null errors are ignored, and a non-null one opens an OK dialog.
            it?.let { showError(it) }
        }

        refresh()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refresh()
    }

    fun showError(error: MPError) {
        // A missing title or subtitle becomes an empty string, and nothing is shown when the
        // fragment has no context.
        context?.let { it.showOkDialog(error.title ?: "", error.subtitle ?: "") }
    }

    /**
     * Rebuilds the full model on each call; a null uncompleteTickets gives the header row and
     * section title, while a non-null one, even if empty, gives the drafts title and no header.
     */
    fun showData(
        list: List<Ticket>?,
        uncompleteTickets: List<TicketDraftLocal>?
    ) {
        val model = MyDynamicWidgetListModel()

        if (uncompleteTickets == null) {
            val allTicketsText = "Seznam závad"
            val completeTicketsText = "Koncepty"
            (activity as? MainActivity)?.also { it.showToolbar(title = sectionTitle, showBack = true) }
            // The header's show-all action opens a drafts-mode instance of this fragment and flips
            // showUncomplete on the shared view model.
            W.listHeaderWidget(allTicketsText, true, showAll = completeTicketsText) {
                navigator?.navigate(newInstance(true))
                ticketsViewModel.showUncomplete.postValue(!ticketsViewModel.showUncomplete.value!!)
            }.also { it.paddingTopPx = getDp(16) }.also { model.add(it) }
        } else {
            (activity as? MainActivity)?.also { it.showToolbar(title = "Koncepty závad", showBack = true) }
        }

        list?.forEach { ticket ->
            W.ticketWidgetFromTicket(ticket) {
                navigator?.navigate(TicketDetailFragment.newInstance(ticket))
            }.also { model.add(it) }
        }

        uncompleteTickets?.forEach { ticket ->
            W.ticketWidgetFromTicketDraft(ticket) {
                navigator?.navigate(TicketCreateFragment.newInstance(ticket.id, ticketsViewModel.offlineCats.value ?: listOf()))
            }.also { model.add(it) }
        }

        // The empty checks count the header row: with showUncomplete true and nothing added, a
        // text row is shown. With it false and only the header present, the add-photo empty widget
        // is added. For example, an empty list with null drafts gives size 1, so the empty widget
        // appears.
        if (ticketsViewModel.showUncomplete.value == true
            && model.size() == 0
        ) {
            W
                .baseTextWidget(appContext.getString(R.string.no_items_found))
                .also { model.add(it) }
        } else if (ticketsViewModel.showUncomplete.value == false && (model.size() == 1)) {
            // only the header is present, show the empty state
            model.add(getNoDefectsWidget(R.drawable.icon_add_photo_2))
        }

        // The diff updates only rows that changed instead of resetting the list.
        w.adapter?.updateDataUsingDiff(model)
    }

    /**
     * Tapping the empty widget starts ticket creation the same way as the toolbar camera item.
     */
    fun getNoDefectsWidget(
        iconRes: Int? = null,
        text: String = appContext.getString(cz.jalmevel.et_kutils.R.string.empty_defects_kutils),
        backroundColor: Int = appContext.getETColor(R.color.transparent)
    ): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return NoDefectsWidget("NO_DEFECTS_WIDGET").also {
            it.text = text
            it.iconRes = iconRes
            it.onClickListener = View.OnClickListener { newTicket() }
            it.bgColor = backroundColor
        }
    }

    fun refresh() {
        // Without arguments nothing is posted; otherwise a missing flag reads as false.
        arguments?.let {
            val uT = it.getBoolean(UNCOMPLETE_TICKETS)
            ticketsViewModel.showUncomplete.postValue(uT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tints the indeterminate spinner with the section colour, and a missing drawable is
        // skipped.
        view.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable
            ?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.also { main -> main.handleBottomNavigation(true) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // A fragment in drafts mode or without arguments gets none of the menu items below.
        arguments?.also {
            val uncompleteTickets = it.getBoolean(UNCOMPLETE_TICKETS, false)
            if (uncompleteTickets) return
        } ?: return

        // The profi item needs both the remote flag and a stored profi response.
        if (RC.ticketing.hasProfi && TicketProfiPrefs.getResponse() != null) {
            createMenuItem(
                "ticketing profi",
                Icon(
                    "assets://professional_hexagon",
                    appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                ).getDrawable()
            ) {
                navigator?.navigate(TicketProfiListFragment.newInstance())
            }
        }

        createMenuItem(
            appContext.getString(R.string.filter),
            Icon(
                "assets://filter_ticket",
                appContext.getThemeColor(R.attr.toolbarMenuItemTint)
            ).getDrawable()
        ) { showFilterDialog() }

        createMenuItem(
            appContext.getString(R.string.nova),
            Icon(
                "assets://camera_plus",
                appContext.getThemeColor(R.attr.toolbarMenuItemTint)
            ).getDrawable()
        ) { newTicket() }
    }

    fun newTicket() {
        navigator?.navigate(
            TicketCreateFragment.newInstance(
                ticketsViewModel.offlineCats.value ?: listOf()
            )
        )
    }

    private fun showFilterDialog() {
        val ft = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialog_ticker_filter")
        // A fragment already registered under this tag means the dialog is open, so a second one
        // is not added.
        if (prev != null) {
            return
        }
        val newFragment = TicketFilterDialogFragment.newInstance()
        var width = WindowManager.LayoutParams.WRAP_CONTENT
        var height = WindowManager.LayoutParams.WRAP_CONTENT
        val params = WindowManager.LayoutParams()
        newFragment.dialog?.window?.let {
            params.copyFrom(it.attributes)
            // Sets the width to 60% of the screen, so a 1080 px wide screen gives 648 px; this
            // runs only if the dialog already has a window.
            width = (resources.displayMetrics.widthPixels * 0.6).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = width
            params.height = height
        }
        newFragment.dialog?.window?.attributes = params
        newFragment.show(ft, "dialog_ticker_filter")
    }

    /**
     * This override without parameters only shows the loading state; data arrives through the
     * two-argument showData.
     */
    override fun showData() {
        w.showLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
