/*
 * Shows a list of tickets from TicketProfiListViewModel as widget rows, with pull-to-refresh,
 * error dialogs and toolbar items for filtering and for a map. Control flows one way: refresh()
 * posts to the view model's reload trigger, and the view model answers through LiveData, where
 * loading drives the refresh spinner, filteredTickets_2 is rebuilt into rows by showData(list),
 * and error opens an OK dialog. Tapping a row opens TicketDetailFragment with the current copy of
 * that ticket. The filter icon follows isFilterChecked.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.viewModel.MPError
import cz.jalmevel.cityguide.viewModel.TicketProfiListViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

class TicketProfiListFragment : SectionWidgetFragment() {
    override var sectionTitle: String = "Závady profi"

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so the first access creates
     * it and every later access returns that same instance.
     */
    val ticketsViewModel: TicketProfiListViewModel by lazy {
        ViewModelProvider(this).get(TicketProfiListViewModel::class.java)
    }

    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override fun initAdditional() {
            super.initAdditional()
            if (c.toolbarType != 1) {
                scrollBarHeight = 100.dp
            }
        }

        override val accessibilityIsList: Boolean = true

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            // The adapter uses activity!!, so it can only be created while the fragment is
            // attached to an activity.
            return MyDynamicWidgetRecyclerAdapter(this@TicketProfiListFragment.activity!!, MyMapperContext())
        }
    }


    companion object {
        fun newInstance(): TicketProfiListFragment {
            return TicketProfiListFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pull-to-refresh uses the same reload path as the first load.
        w.swipeToRefresh {
            refresh()
        }
        // The loading LiveData is nullable, and when it is null nothing drives the spinner.
        ticketsViewModel.loading?.observe(this) {
            w.swipeLayout?.isRefreshing = it
        }

        ticketsViewModel.categories?.observe(this) {

        }
        ticketsViewModel.myTicketsOnly?.observe(this) {

        }
        // Each emission rebuilds the whole row list, and the diff in showData keeps unchanged rows
        // in place.
        ticketsViewModel.filteredTickets_2.observe(this) {
            showData(it)
        }
        ticketsViewModel.error.observe(this) {
            // Null values are skipped, so clearing the error in the view model opens no empty
            // dialog.
            if (null != it) {
                showError(it)
            }
        }

        refresh()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refresh()
    }

    fun showError(error: MPError) {
        // A missing title or subtitle is shown as empty text.
        context?.showOkDialog(error.title ?: "", error.subtitle ?: "")
    }

    fun showData(list: List<Ticket>?) {
        // A fresh model is built on every call. For example, three tickets give three rows, and a
        // null or empty list gives one "no items found" row, so the list is never blank.
        val model = MyDynamicWidgetListModel()
        list?.forEach { ticket ->
            model.add(W.ticketWidgetFromTicket(ticket) {
                // look up the current version of the tapped ticket before opening its detail
                val foundTicket = ticketsViewModel?.filteredTickets_2?.value?.firstOrNull { it.id == ticket.id }
                // If the ticket has left the filtered list since the rows were built, the tap does
                // nothing.
                foundTicket?.let { t ->
                    navigator?.navigate(TicketDetailFragment.newInstance(t, true, ticketsViewModel?.categories?.value))
                }
            })
        }
        if (model.size() == 0) {
            model.add(W.baseTextWidget(appContext.getString(R.string.no_items_found)))
        }
        // While the adapter is still null, the built model is dropped.
        w.adapter?.updateDataUsingDiff(model)
    }

    fun refresh() {
        // postValue can be called from any thread, and the view model sees the value later on the
        // main thread.
        ticketsViewModel.reload.postValue(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        // SRC_IN keeps the spinner's shape and replaces its colour with the section colour.
        progressBar.indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.apply {
            showToolbar(title = sectionTitle, showBack = true)
        }
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The item is kept so the observer below can swap its icon.
        val item = createMenuItem(
                appContext.getString(R.string.filter),
                Icon("assets://filter_ticket", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()
        ) {
            showFilterDialog()
        }
        // The outline icon means no filter is active, and the other icon means a filter is active.
        ticketsViewModel.isFilterChecked.observe(this) { enabled ->
            if (!enabled) {
                appContext.getETDrawable(
                        R.drawable.filter_outline,
                        appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                )?.let { item?.icon = it }
            } else {
                appContext.getETDrawable(
                        R.drawable.icon_filter_ticket_00,
                        appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                )?.let { item?.icon = it }
            }
        }
        createMenuItem(
                appContext.getString(R.string.map),
                Icon("assets://mapa", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()
        ) {
            navigator?.navigate(TicketProfiMapFragment.newInstance())
        }
    }

    private fun showFilterDialog() {
        val ft = childFragmentManager.beginTransaction()
        val prev = childFragmentManager.findFragmentByTag("dialog_ticket_profi_filter")
        // A dialog already shown under this tag stops a second one from opening on repeated taps.
        if (prev != null) {
            return
        }
        val dialogFragment = TicketProfiFilterDialogFragment.newInstance()

        val params = WindowManager.LayoutParams()
        dialogFragment.dialog?.window?.let { window ->
            params.copyFrom(window.attributes)
            // The width is 60% of the screen, so a 1080 px wide display gives 648 px.
            params.width = (resources.displayMetrics.widthPixels * 0.6).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        dialogFragment.dialog?.window?.attributes = params

        dialogFragment.show(ft, "dialog_ticket_profi_filter")
    }

    /**
     * This override only shows the loading state, because the rows arrive later through the
     * filteredTickets_2 observer.
     */
    override fun showData() {
        w.showLoading()
    }
}
