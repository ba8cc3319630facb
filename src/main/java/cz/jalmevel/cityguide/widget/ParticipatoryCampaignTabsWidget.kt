/*
 * Drives a three-button toggle group as a tab bar, with selectedTab as the single piece of state.
 * bind first removes old checked listeners, then checks the button matching selectedTab and
 * restyles all tabs. Only after that does it attach a listener, which writes the new selectedTab,
 * restyles the tabs and notifies onTabSelected. Because the listener is added after the initial
 * check, binding never fires onTabSelected. Clearing first keeps repeated binds from stacking
 * listeners on the same group.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class ParticipatoryCampaignTabsWidget : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    -1L,
    "ParticipatoryCampaignTabsWidget"
) {

    /**
     * bindInitialState maps each value to its button with an exhaustive when. The listener maps
     * button ids back with an else fallback, so adding a value means updating both mappings.
     */
    enum class Tab(val position: Int) {
        PROJECTS(0),
        RESULTS(1),
        INFO(2)
    }

    var selectedTab: Tab = Tab.PROJECTS
    /**
     * This is called only from the checked listener. It runs after selectedTab has been updated
     * and the buttons restyled.
     */
    var onTabSelected: ((Tab) -> Unit)? = null

    override val viewLayoutId: Int = R.layout.widget_participatory_campaign_tabs

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val root = holder.itemView
        val tabGroup = root.findViewById<MaterialButtonToggleGroup>(R.id.tabGroup)

        // Without this step, each bind of a reused view would add another listener, and one tap
        // would update state and invoke onTabSelected several times.
        tabGroup.clearOnButtonCheckedListeners()
        bindInitialState(root, tabGroup)
        bindCallbacks(root, tabGroup)
    }

    private fun bindInitialState(root: View, tabGroup: MaterialButtonToggleGroup) {
        val button = when (selectedTab) {
            Tab.PROJECTS -> root.findViewById<MaterialButton>(R.id.projectsTab)
            Tab.RESULTS -> root.findViewById<MaterialButton>(R.id.resultsTab)
            Tab.INFO -> root.findViewById<MaterialButton>(R.id.infoTab)
        }
        // The listener is not attached yet at this point, so this check changes only the UI and
        // never reaches onTabSelected.
        tabGroup.check(button.id)
        updateTabStyles(root)
    }

    private fun bindCallbacks(root: View, tabGroup: MaterialButtonToggleGroup) {
        tabGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            // An id matching none of the three buttons falls back to PROJECTS.
            selectedTab = when (checkedId) {
                root.findViewById<MaterialButton>(R.id.projectsTab).id -> Tab.PROJECTS
                root.findViewById<MaterialButton>(R.id.resultsTab).id -> Tab.RESULTS
                root.findViewById<MaterialButton>(R.id.infoTab).id -> Tab.INFO
                else -> Tab.PROJECTS
            }
            // The styles are refreshed before the callback runs, so the callback already sees the
            // new selectedTab and the restyled buttons.
            updateTabStyles(root)
            onTabSelected?.invoke(selectedTab)
        }
    }

    /**
     * All three buttons are restyled on every call, so the previously selected tab loses its
     * highlight. The primary color comes from remote config, with the bundled color as a fallback.
     */
    private fun updateTabStyles(root: View) {
        val primary = ColorsUtils.colorFromRGB(RC_UI.colors.primaryColor)
            ?: ContextCompat.getColor(root.context, R.color.primaryEtColor)
        val onPrimary = appContext.getETColor(R.color.white)
        // Unselected tabs get the gray color resource as their background, with black text.
        val transparent = appContext.getETColor(R.color.gray)
        val textColor = appContext.getETColor(R.color.black)

        val projectsSelected = selectedTab == Tab.PROJECTS
        root.findViewById<MaterialButton>(R.id.projectsTab).applyState(
            backgroundColor = primary,
            textColor = onPrimary,
            transparentBackground = transparent,
            transparentText = textColor,
            isSelected = projectsSelected
        )

        val resultsSelected = selectedTab == Tab.RESULTS
        root.findViewById<MaterialButton>(R.id.resultsTab).applyState(
            backgroundColor = primary,
            textColor = onPrimary,
            transparentBackground = transparent,
            transparentText = textColor,
            isSelected = resultsSelected
        )

        val infoSelected = selectedTab == Tab.INFO
        root.findViewById<MaterialButton>(R.id.infoTab).applyState(
            backgroundColor = primary,
            textColor = onPrimary,
            transparentBackground = transparent,
            transparentText = textColor,
            isSelected = infoSelected
        )
    }

    private fun MaterialButton.applyState(
        backgroundColor: Int,
        textColor: Int,
        transparentBackground: Int,
        transparentText: Int,
        isSelected: Boolean
    ) {
        // A selected tab gets the primary fill, white text and no stroke. The unselected branch
        // sets only the fill and text color.
        if (isSelected) {
            backgroundTintList = ColorStateList.valueOf(backgroundColor)
            setTextColor(textColor)
            strokeColor = null
        } else {
            backgroundTintList = ColorStateList.valueOf(transparentBackground)
            setTextColor(transparentText)
        }
    }
}
