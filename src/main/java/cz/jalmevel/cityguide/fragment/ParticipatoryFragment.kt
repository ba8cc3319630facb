/*
 * Builds the fixed entry list for the participation section: a header widget, a bold campaigns
 * title, and three list items. showData fills a new MyDynamicWidgetListModel in display order and
 * hands it to the adapter once. The provider in w calls showData after its own loadData, so each
 * load replaces the list with a freshly built one.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Typeface
import android.os.Bundle

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.ParticipatoryHeaderWidget
import cz.jalmevel.cityguide.widget.ParticipatoryListItemWidget
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class ParticipatoryFragment : SectionWidgetFragment() {

    companion object {

        fun newInstance(): ParticipatoryFragment {
            val fragment = ParticipatoryFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }

    override var sectionTitle: String = "Paticipace"

    override val w = object : BaseWidgetProvider2() {
        override val accessibilityIsList: Boolean
            get() = true

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            // activity!! throws NullPointerException if the fragment has no activity when the
            // adapter is created.
            return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        }

        override fun loadData() {
            super.loadData()
            showData()
        }
    }

    override fun showData() {

        val model = MyDynamicWidgetListModel()

        // All paddings are zero here and on each list item, so any spacing comes from the widgets
        // themselves.
        val iconWidget = ParticipatoryHeaderWidget().apply {
            paddingTopPx = 0
            paddingLeftPx = 0
            paddingBottomPx = 0
            paddingRightPx = 0
        }
        model.add(iconWidget)

        val campaignsTitle = TextWidget().apply {
            text = "Kampaně"
            textColor = getAppContext().getETColor(R.color.black)
            textSize = getSp(24.0f)
            typeface = Typeface.BOLD
        }
        model.add(campaignsTitle)

        val ongoingItem = ParticipatoryListItemWidget().apply {
            paddingTopPx = 0
            paddingLeftPx = 0
            paddingBottomPx = 0
            paddingRightPx = 0

            title = "Právě probíhá"
            subtitle = "Hlasujte pro projekty"
            // PRIMARY marks this ongoing entry; the ended and all entries below use SECONDARY.
            variant = ParticipatoryListItemWidget.Variant.PRIMARY
            // Only this item sets onClick, which opens ParticipatoryListFragment. If navigator is
            // null, the safe call skips navigation.
            onClick = {
                navigator?.navigate(ParticipatoryListFragment.newInstance())
            }
        }
        model.add(ongoingItem)

        val endedItem = ParticipatoryListItemWidget().apply {
            paddingTopPx = 0
            paddingLeftPx = 0
            paddingBottomPx = 0
            paddingRightPx = 0

            title = "Ukončené"
            variant = ParticipatoryListItemWidget.Variant.SECONDARY
        }
        model.add(endedItem)


        val allItem = ParticipatoryListItemWidget().apply {
            paddingTopPx = 0
            paddingLeftPx = 0
            paddingBottomPx = 0
            paddingRightPx = 0

            title = "Všechny"
            variant = ParticipatoryListItemWidget.Variant.SECONDARY
        }
        model.add(allItem)

        // One call replaces the adapter's whole list. If the adapter does not exist yet, the safe
        // call skips the update and nothing is shown.
        w.adapter?.updateData(model)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun refresh() {

    }
}
