/*
 * Shows a developer dialog that lists dynamic widgets. Public widgets always appear, while private
 * widgets and three built-in toggles appear only while DevPrefs dev mode is on. loadData builds
 * the toggles from DevPrefs, and showData fills the model and passes it to the adapter. Tapping
 * the blank neutral button six times flips dev mode, relabels and shows or hides the positive
 * button, and rebuilds the list. The positive button writes each toggle's state back to DevPrefs
 * and then notifies devModeDelegate after a delay.
 */
package cz.jalmevel.et_kutils.fragments

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog

import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.DevItemWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DevDialogFragment : MyBaseDynamicWidgetDialogFragment() {

    /**
     * Counts taps on the neutral button, and goes back to 0 each time dev mode is toggled.
     */
    var clicked = 0
    /**
     * Kept as a field so the neutral button's handler can relabel the positive button after the
     * dialog is shown.
     */
    var possitiveButton: Button? = null
    var devModeDelegate: IDevModeDelegate? = null
    /**
     * Reused on every showData call, and the same instance is passed to updateData each time.
     */
    val model = MyDynamicWidgetListModel()
    /**
     * The built-in toggles created in loadData, whose isOn values the positive button saves to
     * DevPrefs.
     */
    val defaultwidgets = ArrayList<DevItemWidget>()
    override var title = ""
    var privateWidgets = ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
    var publicWidgets = ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

    companion object {
        const val TITLE = "TITLE"
        const val MESSAGE = "MESSAGE"

        // Title and message go into the arguments bundle, while the delegate and the widget lists
        // are set directly on the instance. A null list keeps the empty default.
        fun newInstance(
            title: String,
            message: String,
            devModeDelegate: IDevModeDelegate,
            publicWidgets: ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>? = null,
            privateWidgets: ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>? = null
        ): DevDialogFragment {
            val dialog = DevDialogFragment()
            publicWidgets?.let {dialog.publicWidgets = it}
            dialog.devModeDelegate = devModeDelegate
            privateWidgets?.let {dialog.privateWidgets = it}
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MESSAGE, message)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty title when there are no arguments or no TITLE entry.
        title = arguments?.getString(TITLE) ?: ""
    }

    override fun loadData() {
        super.loadData()
        val flipperWidget = DevItemWidget()
        flipperWidget.paddingTopPx = 0
        flipperWidget.paddingBottomPx = 0
        flipperWidget.paddingLeftPx = 0
        flipperWidget.paddingRightPx = 0
        flipperWidget.title = getAppContext().getString(R.string.stetho_kutils)
        // Unlike the LEAK_CANARY toggle, which uses plain getBoolean, this toggle's start state is
        // read with getBooleanReturnTrueIfDebug.
        flipperWidget.isOn = DevPrefs.getBooleanReturnTrueIfDebug("FLIPPER")
        flipperWidget.prefsConst = "FLIPPER"
        // This toggle is enabled only while DevPrefs debug mode is off.
        flipperWidget.isEnabled_ = !DevPrefs.getDebugMode()
        defaultwidgets.add(flipperWidget)
        val leakCanaryWidged = DevItemWidget()
        leakCanaryWidged.paddingTopPx = 0
        leakCanaryWidged.paddingBottomPx = 0
        leakCanaryWidged.paddingLeftPx = 0
        leakCanaryWidged.paddingRightPx = 0
        leakCanaryWidged.title = getAppContext().getString(R.string.leak_canary_kutils)
        leakCanaryWidged.isOn = DevPrefs.getBoolean("LEAK_CANARY")
        // The same key is used to read this toggle here and to write it from the positive button.
        leakCanaryWidged.prefsConst = "LEAK_CANARY"
        defaultwidgets.add(leakCanaryWidged)
        val chuckerWidget = DevItemWidget()
        chuckerWidget.paddingTopPx = 0
        chuckerWidget.paddingBottomPx = 0
        chuckerWidget.paddingLeftPx = 0
        chuckerWidget.paddingRightPx = 0
        chuckerWidget.title = getAppContext().getString(R.string.chucker_kutils)
        chuckerWidget.isOn = DevPrefs.getBooleanReturnTrueIfDebug("CHUCKER")
        chuckerWidget.prefsConst = "CHUCKER"
        defaultwidgets.add(chuckerWidget)
        showData()
    }

    fun showData() {
        // The order is public widgets first, then private widgets, then the built-in toggles; the
        // last two groups are added only in dev mode.
        adapter?.model?.clear()
        for (widget in publicWidgets) {
            model.add(widget)
        }
        if (DevPrefs.getDevMode()) {
            for (widget in privateWidgets) {
                model.add(widget)
            }
            for (widget in defaultwidgets) {
                // The cast is needed because defaultwidgets holds DevItemWidget, not the model's
                // declared element type.
                model.add(widget as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>)
            }
        }
        adapter?.updateData(model)
    }

    override fun initDialog(layout: View): Dialog {
        // The neutral button has a blank label so it works as a hidden trigger, and its real
        // handler is attached in the show listener.
        val builder = AlertDialog.Builder(activity!!)
        .setTitle(title)
        .setView(layout)
        .setNegativeButton(getString(R.string.cancel)) { _, _ ->}
            // BUTTON FOR DEV MODE
            .setNeutralButton("   ") { _, _ ->}
        builder.setPositiveButton(getAppContext().getString(R.string.activate_kutils)) { _, _ ->
        for (widget in defaultwidgets) {
            // A toggle without a prefsConst is not saved.
            val prefsConst = widget.prefsConst
            if (prefsConst != null) {
                DevPrefs.setBoolean(prefsConst, widget.isOn)
            }
        }
        // devModeSaved runs 500 ms after the click, through a Handler on the current thread's
        // looper.
        Handler().postDelayed({
            devModeDelegate?.devModeSaved()
        }, 500)
        }

        // Create the AlertDialog object and return it
        val alertDialog = builder.create()
        alertDialog.setOnShowListener {
        // Dialog buttons can be fetched only after the dialog is shown, which is why this work
        // happens in the show listener.
        possitiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        if (DevPrefs.getDevMode()) {
            possitiveButton?.text = getAppContext().getString(R.string.activate_kutils)
        } else {
            possitiveButton?.text = getAppContext().getString(R.string.send_kutils)
        }
        // The positive button is visible only in dev mode, and its label matches the current mode.
        possitiveButton?.let { it.visible(DevPrefs.getDevMode()) }
        val neutralButton: Button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        // A listener set on the button itself replaces the dialog's default handling, so these
        // taps do not dismiss the dialog.
        neutralButton.setOnClickListener {
            clicked++
            if (clicked > 5) {
                clicked = 0
                DevPrefs.setDevMode(!DevPrefs.getDevMode())
                if (DevPrefs.getDevMode()) {
                    getAppContext().toast(getAppContext().getString(R.string.devMode_kutils) + ": " + getAppContext().getString(R.string.on_kutils))
                } else {
                    getAppContext().toast(getAppContext().getString(R.string.devMode_kutils) + ": " + getAppContext().getString(R.string.off_kutils))
                }
                // The delegate learns the new mode before the button and the list are refreshed.
                devModeDelegate?.devModeChanged(DevPrefs.getDevMode())
                if (DevPrefs.getDevMode()) {
                    possitiveButton?.text = getAppContext().getString(R.string.activate_kutils)
                } else {
                    possitiveButton?.text = getAppContext().getString(R.string.send_kutils)
                }
                possitiveButton?.let { it.visible(DevPrefs.getDevMode()) }
                // Rebuilds the list so that private widgets and toggles appear or disappear with
                // the new mode.
                showData()
            }
        }
        }
        return alertDialog
    }

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
    }
}
