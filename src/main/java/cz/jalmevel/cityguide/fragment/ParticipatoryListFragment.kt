/*
 * Shows a list of participatory campaigns: a bold heading followed by two campaign cards whose
 * texts, budgets and project counts are fixed in code. The provider w builds the recycler adapter
 * and, after its base loadData, calls showData, which builds a new MyDynamicWidgetListModel and
 * passes it to that adapter. Tapping either card opens a ParticipatoryCampaignFragment through
 * navigator, if one is set.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Typeface
import android.os.Bundle
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.widget.ParticipatoryCampaignWidget
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/**
 * Seznam participatorních kampaní.
 */
class ParticipatoryListFragment : SectionWidgetFragment() {

    override var sectionTitle = "Participace"

    override val w = object : BaseWidgetProvider2() {
        override val accessibilityIsList = true

        // Calls requireActivity, so this must run only while the fragment is attached to an
        // activity, otherwise it throws IllegalStateException.
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
        }

        override fun loadData() {
            super.loadData()
            // showData runs only after super.loadData returns, so the base load always finishes
            // first; the list content itself comes from constants in showData.
            showData()
        }
    }

    companion object {
        fun newInstance() = ParticipatoryListFragment().apply {
            // An empty Bundle is attached so that arguments is non-null even though no values are
            // passed.
            arguments = Bundle()
        }
    }

    override fun showData() {
        val items = MyDynamicWidgetListModel().apply {
            // Header
            add(TextWidget().apply {
                text = "Probíhající kampaně"
                textColor = appContext.getETColor(R.color.black)
                textSize = getSp(24f)
                typeface = Typeface.BOLD
                paddingLeftPx = getDp(16)
                paddingRightPx = getDp(16)
                paddingTopPx = getDp(24)
                paddingBottomPx = getDp(8)
            })

            // Kampaň 1 - aktivní hlasování
            add(ParticipatoryCampaignWidget().apply {
                // Uses the RC_UI primary color when colorFromRGB returns one, and falls back to
                // the primaryEtColor resource when it returns null.
                statusBackgroundColor = ColorsUtils.colorFromRGB(RC_UI.colors.primaryColor)
                    ?: appContext.getETColor(R.color.primaryEtColor)
                statusMessage = "Hlasování končí za 5 dnů"
                statusIconResId = R.drawable.ic_participatory_clock
                titleText = "Participativní rozpočet 2025"
                budgetValueText = "5 000 000 Kč"
                projectsValueText = "10"
                onClick = {
                    navigator?.navigate(ParticipatoryCampaignFragment.newInstance())
                }
            })

            // Kampaň 2 - další hlasování
            add(ParticipatoryCampaignWidget().apply {
                // No statusBackgroundColor is set here, so this card keeps the default of
                // ParticipatoryCampaignWidget.
                statusMessage = "Hlasování končí za 3 dny"
                statusIconResId = R.drawable.ic_participatory_clock
                titleText = "Zelené město - ekologické projekty"
                budgetValueText = "2 000 000 Kč"
                projectsValueText = "3"
                onClick = {
                    navigator?.navigate(ParticipatoryCampaignFragment.newInstance())
                }
            })
        }

        // If the adapter does not exist yet, the safe call drops the list and nothing is shown
        // until showData runs again.
        w.adapter?.updateData(items)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
