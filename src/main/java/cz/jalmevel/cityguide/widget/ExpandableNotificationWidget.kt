/*
 * Shows one group of push-notification categories as a collapsible list of switches, each tied to
 * a bit index whose state is read from and written to OneSignalHandler. bind rebuilds the content
 * from pushCategoryGroup. Each category switch sends its tag on change and refreshes the group
 * switch on click. A click on the group switch pushes its state to every category switch, which
 * fires their change listeners. The expanded field holds the open state: bind resets it, and a
 * title click toggles it with an animation.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.config.PushCategoryGroupNew
import cz.jalmevel.cityguide.utils.OneSignalHandler
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_expandable_notification.view.*

class ExpandableNotificationWidget() : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_expandable_notification

    // Must be set before bind; if it is null, bind shows an empty title and no switches.
    var pushCategoryGroup: PushCategoryGroupNew? = null

    // Reset by every bind, so a toggle made in the title click handler does not survive a rebind.
    var expanded = false
    var isInflated = false
    var subscribed: Map<String, String>?=null

    // The group switch is on when at least one category switch is on
    fun setGroupSwitch(holder: MyDynamicWidget.DynamicViewHolder){
        val itemView = holder.itemView
        var atLeastOneChecked = false
        // Separator views and null children fail the safe cast and are skipped, so only category
        // switches decide the result.
        for(i in 0..(itemView.contentLinearLayout?.childCount ?: 0)){
            if((itemView.contentLinearLayout?.getChildAt(i) as? SwitchCompat)?.isChecked == true) {
                atLeastOneChecked = true
            }
        }
        // Only isChecked is set here, and the group switch reacts to clicks, not to check changes,
        // so this does not push state back down to the categories.
        val groupSwitch = itemView.findViewById<SwitchCompat>(R.id.allSwitch)
        groupSwitch.isChecked = atLeastOneChecked
    }

    fun sendTag(bitIndex: Int, checked: Boolean){
        OneSignalHandler?.notifCheck(bitIndex, checked)
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val itemView = holder.itemView
        itemView.titleLinearLayout.visible(pushCategoryGroup?.groupWithCheck == true)
        // A non-expandable group starts open. When pushCategoryGroup is null, null == false is
        // false, so it starts closed.
        expanded = pushCategoryGroup?.expandable == false
        itemView.titleTextView.text = pushCategoryGroup?.groupName ?: ""
        // Clears the switches and separators from an earlier bind, so a reused holder does not
        // show them twice.
        itemView.contentLinearLayout?.removeAllViews()
        pushCategoryGroup?.pushCategories?.forEach { pc ->
            pc?.let { pushCategory ->
                val switch = SwitchCompat(itemView.context)
                // A category without a bitIndex stays unchecked and never sends a tag.
                pushCategory.bitIndex?.let { bitIndex ->
                    switch.isChecked = OneSignalHandler.isNotifChecked(bitIndex)
                }
                switch.text = pushCategory.name
                if (pushCategoryGroup?.groupWithCheck == true) {
                    switch.setTextSize(getDp(4f))
                    switch.height = -2
                    switch.setPadding(getDp(16), 0, getDp(16), 0)
                    switch.setBackgroundColor(appContext.getETColor(R.color.transparent))
                } else {
                    switch.setPadding(getDp(16), 0, getDp(16), 0)
                    switch.setTextSize(getDp(6f))
                    switch.height = getDp(60)
                    switch.setBackgroundColor(appContext.getETColor(R.color.white))
                }
                switch.elevation = getDp(3f)
                itemView.contentLinearLayout.addView(switch)
                // The listener is attached after the initial isChecked, so loading the stored
                // state does not send tags.
                switch.setOnCheckedChangeListener { compoundButton, checked ->
                    pushCategory.bitIndex?.let {
                        sendTag(it, checked)
                    }
                }
                // Runs after the user toggles a switch, so the group switch follows the new
                // category state.
                switch.setOnClickListener { setGroupSwitch(holder) }
                val bottomHorizontalVerticalView = View(itemView.context)
                val horizontalParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(1))
                if (pushCategoryGroup?.groupWithCheck == true) {
                    horizontalParams.setMargins(getDp(16), 0, getDp(16), 0)
                    itemView.contentLinearLayout.setBackgroundColor(Color.parseColor("#fafafa"))
                    itemView.bottomSeparatorView.visible(true)
                } else {
                    horizontalParams.setMargins(0, 0, 0, 0)
                    itemView.contentLinearLayout.setBackgroundColor(appContext.getETColor(R.color.transparent))
                    itemView.bottomSeparatorView.visible(false)
                }
                bottomHorizontalVerticalView.layoutParams = horizontalParams
                bottomHorizontalVerticalView.setBackgroundColor(appContext.getThemeColor(R.attr.separatorColor))
                // In check mode, the last category gets no separator below it; in the other mode,
                // every category gets one. last() cannot see an empty list here, because this runs
                // inside the forEach over that same list.
                if (pushCategoryGroup?.pushCategories?.last() != pushCategory || pushCategoryGroup?.groupWithCheck != true) {
                    itemView.contentLinearLayout.addView(bottomHorizontalVerticalView)
                }
            }
        }
        // Each category switch whose state changes fires its own change listener, so this sends
        // one tag per changed category.
        itemView.allSwitch.setOnClickListener {
            for (i in 0..(itemView.contentLinearLayout?.childCount ?: 0)) {
                (itemView.contentLinearLayout?.getChildAt(i) as? SwitchCompat)?.let { switch ->
                    switch.isChecked = itemView.allSwitch.isChecked
                }
            }
        }

        // Called after all switches exist, so the group switch matches the loaded states.
        setGroupSwitch(holder)

        // The starting state is applied at once without animation; only the title click below uses
        // expand() and collapse().
        if (expanded) {
            itemView.arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_up))
            itemView.contentLinearLayout.visibility = View.VISIBLE
        } else {
            itemView.titleTextView?.setBackgroundColor(appContext.getETColor(R.color.white))
            itemView.titleLinearLayout?.setBackgroundColor(appContext.getETColor(R.color.white))
            itemView.arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_down))
            itemView.contentLinearLayout.visibility = View.GONE
        }
        itemView.titleLinearLayout.setOnClickListener {
            // This flips the shared field, so the next title click reverses the current state and
            // not the one set by bind.
            expanded = !expanded
            if (expanded) {
                itemView.arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_up))
                itemView.contentLinearLayout.expand()
            } else {
                itemView.titleTextView?.setBackgroundColor(appContext.getETColor(R.color.white))
                itemView.titleLinearLayout?.setBackgroundColor(appContext.getETColor(R.color.white))
                itemView.arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_down))
                itemView.contentLinearLayout.collapse()
            }
        }
    }
}
