/*
 * Backs the ticket list fragment's widget list. It creates an adapter bound to the fragment's
 * activity and sets up swipe handling. A swipe deletes an incomplete (draft) ticket and shows an
 * undo snackbar that holds the draft list as it was before the delete.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.tickets.TicketWidget
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper

class TicketListFragmentWidgetProvider(private val fragment: TicketListFragment) : BaseWidgetProvider2() {

    override val accessibilityIsList = true

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        // The activity is force-unwrapped, so the adapter must only be created while the fragment
        // is attached.
        return MyDynamicWidgetRecyclerAdapter(fragment.activity!!, MyMapperContext())
    }

    override fun initAdditional() {
        super.initAdditional()

        // reserve scrollbar space unless toolbar type is 1
        if (c.toolbarType != 1) {
            scrollBarHeight = 100.dp
        }

        swipeAndDragHelperType = SwipeAndDragHelper.Type.SWIPE
        swipeAndDragHelperDelegate = object : SwipeAndDragHelper.SwipeAndDragHelperDelegate {
            override fun onViewSwiped(position: Int) {
                // Rows that are not TicketWidget instances are ignored, so swiping them deletes
                // nothing.
                val widget = adapter?.model?.get(position) as? TicketWidget
                if (widget != null) {
                    // The snapshot is taken before the delete so the undo action can restore the
                    // full list; swapping these two lines would lose the removed draft.
                    val completeTickets = TicketPrefs.getInCompleteTickets()

                    TicketPrefs.deleteInCompleteTicketById(widget.idString)

                    fragment.showUndoSnackbar(
                        "Vratit smazání konceptu závady",
                        TicketListFragmentUndoDraftDelete(completeTickets)
                    )
                }
            }
        }
    }
}
