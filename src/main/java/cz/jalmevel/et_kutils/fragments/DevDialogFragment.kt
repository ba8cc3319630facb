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

    var clicked = 0
    var possitiveButton: Button? = null
    var devModeDelegate: IDevModeDelegate? = null
    val model = MyDynamicWidgetListModel()
    val defaultwidgets = ArrayList<DevItemWidget>()
    override var title = ""
    var privateWidgets = ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
    var publicWidgets = ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

    companion object {
        const val TITLE = "TITLE"
        const val MESSAGE = "MESSAGE"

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
        title = arguments?.getString(TITLE) ?: ""
    }

    override fun loadData() {
        super.loadData()
        val flipperWidget = DevItemWidget()
        flipperWidget.setPaddingTopPx(0)
        flipperWidget.setPaddingBottomPx(0)
        flipperWidget.setPaddingLeftPx(0)
        flipperWidget.setPaddingRightPx(0)
        flipperWidget.setTitle(getAppContext().getString(R.string.stetho_kutils))
        flipperWidget.setOn(DevPrefs.getBooleanReturnTrueIfDebug("FLIPPER"))
        flipperWidget.setPrefsConst("FLIPPER")
        flipperWidget.setEnabled_(!DevPrefs.getDebugMode())
        defaultwidgets.add(flipperWidget)
        val leakCanaryWidged = DevItemWidget()
        leakCanaryWidged.setPaddingTopPx(0)
        leakCanaryWidged.setPaddingBottomPx(0)
        leakCanaryWidged.setPaddingLeftPx(0)
        leakCanaryWidged.setPaddingRightPx(0)
        leakCanaryWidged.setTitle(getAppContext().getString(R.string.leak_canary_kutils))
        leakCanaryWidged.setOn(DevPrefs.getBoolean("LEAK_CANARY"))
        leakCanaryWidged.setPrefsConst("LEAK_CANARY")
        defaultwidgets.add(leakCanaryWidged)
        val chuckerWidget = DevItemWidget()
        chuckerWidget.setPaddingTopPx(0)
        chuckerWidget.setPaddingBottomPx(0)
        chuckerWidget.setPaddingLeftPx(0)
        chuckerWidget.setPaddingRightPx(0)
        chuckerWidget.setTitle(getAppContext().getString(R.string.chucker_kutils))
        chuckerWidget.setOn(DevPrefs.getBooleanReturnTrueIfDebug("CHUCKER"))
        chuckerWidget.setPrefsConst("CHUCKER")
        defaultwidgets.add(chuckerWidget)
        showData()
    }

    fun showData() {
        getAdapter()?.getModel()?.clear()
        for (widget in publicWidgets) {
            model.add(widget)
        }
        if (DevPrefs.getDevMode()) {
            for (widget in privateWidgets) {
                model.add(widget)
            }
            for (widget in defaultwidgets) {
                model.add(widget as MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>)
            }
        }
        getAdapter()?.updateData(model)
    }

    override fun initDialog(layout: View): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        .setTitle(title)
        .setView(layout)
        .setNegativeButton(getString(R.string.cancel)) { _, _ ->}
            // BUTTON FOR DEV MODE
            .setNeutralButton("   ") { _, _ ->}
        if (DevPrefs.getDevMode()) {
        builder.setPositiveButton(getAppContext().getString(R.string.activate_kutils)) { _, _ ->
        for (widget in defaultwidgets) {
            val prefsConst = widget.getPrefsConst()
            if (prefsConst != null) {
                DevPrefs.setBoolean(prefsConst, widget.isOn())
            }
        }
        Handler().postDelayed({
            devModeDelegate?.devModeSaved()
        }, 500)
        }
        }

        // Create the AlertDialog object and return it
        val alertDialog = builder.create()
        alertDialog.setOnShowListener {
        possitiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        if (DevPrefs.getDevMode()) {
            possitiveButton?.text = getAppContext().getString(R.string.activate_kutils)
        } else {
            possitiveButton?.text = getAppContext().getString(R.string.send_kutils)
        }
        val neutralButton: Button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        neutralButton.setOnClickListener {
            clicked++
            if (clicked > 5) {
                clicked = 0
                DevPrefs.setDevMode(!DevPrefs.getDevMode())
                if (DevPrefs.getDevMode()) {
                    toast(getAppContext(), getAppContext().getString(R.string.devMode_kutils) + ": " + getAppContext().getString(R.string.on_kutils))
                } else {
                    toast(getAppContext(), getAppContext().getString(R.string.devMode_kutils) + ": " + getAppContext().getString(R.string.off_kutils))
                }
                devModeDelegate?.devModeChanged(DevPrefs.getDevMode())
                if (DevPrefs.getDevMode()) {
                    possitiveButton?.text = getAppContext().getString(R.string.activate_kutils)
                } else {
                    possitiveButton?.text = getAppContext().getString(R.string.send_kutils)
                }
                possitiveButton?.let { visible(it, DevPrefs.getDevMode()) }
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
