/*
 * Builds the widget list for one participatory budgeting campaign: a header with fixed figures, a
 * tab strip, and content that depends on the chosen tab. showData creates one
 * MyDynamicWidgetListModel, and the tab callback captures that same instance. Each addContent
 * method therefore edits the model in place and pushes it to the adapter again. Each one first
 * removes every widget except the header and the tabs, so those two stay on top with one tab's
 * content below them.
 */
package cz.jalmevel.cityguide.fragment

import android.annotation.SuppressLint
import android.os.Bundle

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.ParticipatoryCampaignHeaderWidget
import cz.jalmevel.cityguide.widget.ParticipatoryCampaignTabsWidget
import cz.jalmevel.cityguide.widget.ParticipatoryProjectCardWidget
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class ParticipatoryCampaignFragment : SectionWidgetFragment() {

    companion object {

        /**
         * Attaches an empty Bundle, so the fragment takes no arguments.
         */
        fun newInstance(): ParticipatoryCampaignFragment {
            val fragment = ParticipatoryCampaignFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }

    override var sectionTitle: String = "Participace"

    /**
     * The provider in w creates the adapter and runs loading. Its loadData calls super first and
     * showData second, so each load rebuilds the whole list.
     */
    override val w = object : BaseWidgetProvider2() {
        override val accessibilityIsList: Boolean
            get() = true

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            // requireActivity throws IllegalStateException if the fragment is not attached to an
            // activity when the adapter is created.
            return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
        }

        override fun loadData() {
            super.loadData()

            showData()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showData() {

       val model = MyDynamicWidgetListModel()
        val headerWidget = ParticipatoryCampaignHeaderWidget().apply {
            paddingLeftPx = 16.getDp()
            paddingRightPx = 16.getDp()
            paddingTopPx = 24.getDp()
            paddingBottomPx = 0

            titleText = "Participativní rozpočet 2025"
            statusMessage = "Hlasování končí za 5 dnů"
            descriptionText = "Právě probíhá hlasování za projekty navržené občany"
            budgetValueText = "5 000 000 Kč"
            projectsValueText = "10"
        }
        model.add(headerWidget)

        val tabsWidget = ParticipatoryCampaignTabsWidget().apply {
            paddingLeftPx = 16.getDp()
            paddingRightPx = 16.getDp()
            paddingTopPx = 16.getDp()
            paddingBottomPx = 8.getDp()
            selectedTab = ParticipatoryCampaignTabsWidget.Tab.PROJECTS
            // Positions 0, 1 and 2 map to addContent0, addContent1 and addContent2. Any other
            // position matches none of the checks and leaves the model unchanged.
            onTabSelected = {
                if (it.position == 0) {
                    addContent0(model)
                }
                if (it.position == 1) {
                    addContent1(model)
                }
                if (it.position == 2) {
                    addContent2(model)
                }
            }
        }
        model.add(tabsWidget)

        // The starting content always comes from addContent0, whatever selectedTab was set to. The
        // model goes from [header, tabs] to [header, tabs, card].
        addContent0(model)


        // addContent0 has already pushed this model, so this call sends the same contents again. A
        // null adapter skips it through the safe call.
        w.adapter?.updateData(model)

    }

    fun addContent2(model: MyDynamicWidgetListModel) {
        // The predicate is true for everything except the header and tabs widgets. From [header,
        // tabs, card], removeAll leaves [header, tabs], and the append gives [header, tabs, text].
        model.removeAll { !(it is ParticipatoryCampaignHeaderWidget || it is ParticipatoryCampaignTabsWidget) }
        val placeholderText = TextWidget().apply {
            text = "nazdarek"
        }
        model.add(placeholderText)
        w.adapter?.updateData(model)
    }

    fun addContent1(model: MyDynamicWidgetListModel) {
        // Uses the same trimming as the other addContent methods, so switching tabs never stacks
        // content from earlier tabs.
        model.removeAll { !(it is ParticipatoryCampaignHeaderWidget || it is ParticipatoryCampaignTabsWidget) }
        val placeholderText = TextWidget().apply {
            text = "ahoj"
        }
        model.add(placeholderText)
        w.adapter?.updateData(model)
    }

    fun addContent0(model: MyDynamicWidgetListModel) {
        model.removeAll { !(it is ParticipatoryCampaignHeaderWidget || it is ParticipatoryCampaignTabsWidget) }
        val cardWidget1 = ParticipatoryProjectCardWidget().apply {

            titleText = "Cyklostezka podél řeky"
            // Each Tag holds a label, a background color resource and a text color resource. Only
            // the first tag uses the black text and primary background pair.
            tags = listOf(
                ParticipatoryProjectCardWidget.Tag("Doprava", R.color.participatoryTagBackground, android.R.color.black),
                ParticipatoryProjectCardWidget.Tag("Životní ", R.color.participatoryTagSecondaryBackground, R.color.participatoryTagSecondaryText),
                ParticipatoryProjectCardWidget.Tag("Život", R.color.participatoryTagSecondaryBackground, R.color.participatoryTagSecondaryText),
                ParticipatoryProjectCardWidget.Tag("Životní prostředí", R.color.participatoryTagSecondaryBackground, R.color.participatoryTagSecondaryText),
                ParticipatoryProjectCardWidget.Tag("Životní prostředí", R.color.participatoryTagSecondaryBackground, R.color.participatoryTagSecondaryText)
            )
            budgetText = "850 000 Kč"
            authorName = "Město"
            voteCountText = "87"

            paddingLeftPx = 0
            paddingRightPx = 0
            paddingTopPx = 0
            paddingBottomPx = 16.getDp()
            // Both the card and its detail button open a new, argument-less
            // ParticipatoryCampaignDetailFragment. If navigator is null, the safe call skips
            // navigation.
            onCardClick = {
                navigator?.navigate(ParticipatoryCampaignDetailFragment.newInstance())
            }
            onDetailClick = {
                navigator?.navigate(ParticipatoryCampaignDetailFragment.newInstance())
            }
        }
        model.add(cardWidget1)
        w.adapter?.updateData(model)
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
