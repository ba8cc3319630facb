/*
 * Shows one notification group as a list of toggle switches, optionally under a header that can
 * fold and that can hold a master switch. Each bind rebuilds contentLinearLayout from
 * pushCategoryGroup, adding one switch per item and a 1dp separator view after it, and wires every
 * switch so that a change sends its topic and state through subscribeTopic. setGroupSwitch
 * recomputes the master allSwitch from the child switches, and a tap on allSwitch pushes its state
 * down to every child. The expanded flag is shared by bind, the header click listener and getHash,
 * and pushCategoryGroup must be assigned before bind runs.
 */
package cz.jalmevel.cityguide.widget

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.NotifGroup
import cz.jalmevel.cityguide.utils.NotificationPrefs
import cz.jalmevel.cityguide.utils.PushNotificationUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import kotlinx.android.synthetic.main.widget_expandable_notification.view.*

class ExpandableNotificationFBWidget(idString: String? = null) :
    MyDynamicWidget<DynamicViewHolder>(-1, idString ?: "") {

    // Recomputed at the start of every bind and flipped by header taps, so a tap's state lasts
    // only until the next bind.
    var expanded = false

    override val viewLayoutId: Int =
        R.layout.widget_expandable_notification

    // Sole source of the content; when null, bind shows an empty title, no rows and a collapsed
    // body.
    var pushCategoryGroup: NotifGroup? = null

    // The master switch is on when at least one child switch is on. For example, with three rows
    // and only the second checked it turns on, and with none checked it turns off.
    fun setGroupSwitch(holder: DynamicViewHolder) {
        with(holder.itemView) {
            var flag = false
            contentLinearLayout?.childCount?.let { count ->
                for (i in 0..count) {
                    // The safe cast skips the separator views placed between switches.
                    if ((contentLinearLayout?.getChildAt(i) as? SwitchCompat)?.isChecked == true) {
                        flag = true
                    }
                    if (i == count) {
                        break
                    }
                }
            }

            allSwitch.isChecked = flag
        }
    }

    // Forwards the topic and its new state to PushNotificationUtils.topicCheck.
    fun subscribeTopic(topic: String, checked: Boolean) {
        PushNotificationUtils?.topicCheck(topic, checked)
    }

    @SuppressLint("ResourceAsColor", "UseCompatLoadingForDrawables", "NotifyDataSetChanged")
    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {

            // The body starts open only when foldable is exactly false or there is no header; for
            // example, foldable true with headerType "switch" starts collapsed.
            expanded =
                (pushCategoryGroup?.foldable == false || pushCategoryGroup?.headerType == "none")

            titleTextView.text = pushCategoryGroup?.title ?: ""

            titleLinearLayout.visible(pushCategoryGroup?.headerType != "none")

            // Rows are rebuilt from scratch on each bind; without clearing, binding the same view
            // again would append duplicate rows.
            contentLinearLayout?.removeAllViews()

            titleTextView.setTextSize(7f.getDp())
            pushCategoryGroup?.notifItems?.forEach {

                it?.let { notifItem ->
                    val switch = SwitchCompat(context)
                    // When value is null, isChecked is never assigned, so the switch stays off
                    // even if a local state exists for its topic.
                    notifItem.value?.let { value ->
                        NotificationPrefs.unsendTopics?.first
                        // the locally stored topic state takes precedence over the default value
                        switch.isChecked =
                            notifItem.topic?.let { PushNotificationUtils.isTopicCheckedLocally(it) } ?: value
                    }

                    switch.text = notifItem.title
                    // There are three row styles: compact and transparent in check groups, 60dp
                    // tall with no header, and 50dp with a 5% primary tint under a header.
                    if (pushCategoryGroup?.groupWithCheck == true) {
                        switch.textSize = 4f.getDp()
                        switch.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        switch.setPadding(16.getDp(), 0, 16.getDp(), 0)
                        switch.setBackgroundColor(appContext.getETColor(R.color.transparent))
                    } else {
                        switch.setPadding(16.getDp(), 0, 16.getDp(), 0)
                        // In the header case this white background is replaced at once by the
                        // tinted color below.
                        switch.setBackgroundColor(appContext.getThemeColor(R.color.white))
                        if (pushCategoryGroup?.headerType == "none") {
                            switch.textSize = 7f.getDp()
                            switch.height = 60.getDp()
                        } else {
                            switch.setBackgroundColor(
                                appContext.getThemeColor(
                                    R.attr.primaryEtColor, 0.05f
                                )
                            )
                            switch.textSize = 6f.getDp()
                            switch.height = 50.getDp()
                        }
                    }
                    switch.elevation = 3f.getDp()

                    contentLinearLayout.addView(switch)

                    // The listener is attached after the initial isChecked is set, so restoring
                    // the saved state does not resubscribe the topic.
                    switch.setOnCheckedChangeListener { checkBox, checked ->
                        notifItem.topic?.let { subscribeTopic(it, checked) }
                    }

                    // The click fires after the switch has toggled, so setGroupSwitch sees the new
                    // state.
                    switch.setOnClickListener {
                        setGroupSwitch(holder)
                    }

                    val lineView = View(context)
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1.getDp()
                    )

                    if (pushCategoryGroup?.groupWithCheck == true) {
                        layoutParams.setMargins(16.getDp(), 0, 16.getDp(), 0)
                        contentLinearLayout.setBackgroundColor(Color.parseColor("#fafafa"))
                        bottomSeparatorView.visible(true)
                    } else {
                        if (pushCategoryGroup?.headerType == "none") {
                            layoutParams.setMargins(0, 0, 0, 0)
                        } else {
                            layoutParams.setMargins(8.getDp(), 0, 8.getDp(), 0)
                        }
                        contentLinearLayout.setBackgroundColor(appContext.getETColor(R.color.transparent))
                        bottomSeparatorView.visible(true)
                    }


                    lineView.layoutParams = layoutParams

                    lineView.setBackgroundColor(appContext.getThemeColor(R.attr.separatorColor))

                    // Compared with equals, so the separator is left out only after the last item
                    // of a check group; the list cannot be empty here because the code runs inside
                    // its forEach.
                    val last = pushCategoryGroup?.notifItems?.last()
                    if (last != notifItem || pushCategoryGroup?.groupWithCheck != true)
                        contentLinearLayout.addView(lineView)
                }
            }


            // Setting isChecked fires the change listener only on switches whose state actually
            // changes, so only those topics are sent to subscribeTopic.
            allSwitch.setOnClickListener {
                contentLinearLayout?.childCount?.let { count ->
                    for (i in 0..count) {
                        (contentLinearLayout?.getChildAt(i) as? SwitchCompat)?.isChecked =
                            allSwitch.isChecked
                        if (i == count) break
                    }
                }
            }

            // Syncs the master switch once all rows exist.
            setGroupSwitch(holder)

            // The initial state is applied without animation, while header taps use the animated
            // expand and collapse.
            if (expanded) {
                arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_up))
                contentLinearLayout.visibility = View.VISIBLE
            } else {
                titleTextView?.setBackgroundColor(appContext.getETColor(R.color.white))
                titleLinearLayout?.setBackgroundColor(appContext.getETColor(R.color.white))
                arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_down))
                contentLinearLayout.visibility = View.GONE
            }

            // Non-foldable groups get an empty listener, which replaces any listener left from an
            // earlier bind.
            if (pushCategoryGroup?.foldable == true) {
                arrowAppCompactImageView.visible(true)
                titleLinearLayout.setOnClickListener {
                    expanded = !expanded
                    if (expanded) {
                        arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_up))
                        contentLinearLayout.expand()
                    } else {
                        titleTextView?.setBackgroundColor(appContext.getETColor(R.color.white))
                        titleLinearLayout?.setBackgroundColor(appContext.getETColor(R.color.white))
                        arrowAppCompactImageView.setImageDrawable(appContext.getETDrawable(R.drawable.ic_arrow_down))
                        contentLinearLayout.collapse()
                    }
                }
            } else {
                arrowAppCompactImageView.visible(false)
                titleLinearLayout.setOnClickListener { }
            }

            // The master switch is shown only when headerType is "switch".
            allSwitch.visible(pushCategoryGroup?.headerType == "switch")
        }
    }


    // Title "News", one item with title "A", topic "t" and value true, and expanded false give
    // "News[Attrue]false". A null group gives "nullnullfalse".
    override fun getHash(): String =
        (pushCategoryGroup?.title.toString() + pushCategoryGroup?.notifItems?.map {
            "${it?.title}${it?.topic}" + "${it?.value}"
        } + "$expanded")

}
