/*
 * Extension functions that build and show dialogs on a Context or Activity. Most follow one path:
 * make an AlertDialog.Builder on the receiver, set the title and message, add buttons, then create
 * and show the dialog. A button whose action is null gets a null listener, so tapping it only
 * dismisses the dialog. Most of these dialogs are not cancelable, so only a button can close them.
 * Only showOkDialog and getAndShowFullscreenDialog return the dialog; the others give the caller
 * no handle to it.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox

fun Context.showVersionDialog(name: String, code: Int) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle("Version")
    builder.setMessage("name: $name\ncode: $code")
    // The empty lambda does nothing itself, but AlertDialog still dismisses the dialog after any
    // button click.
    builder.setPositiveButton(appContext.getString(R.string.ok)) { dialog, which -> }
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * The returned dialog is already showing, so a caller can keep it and dismiss it from code.
 */
fun Context.showOkDialog(title: String, text: String, okAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null): Dialog {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(text)
    // Back press and touches outside are ignored, so the user must tap OK.
    builder.setCancelable(false)
    // The OK label here is a literal string, not the string resource used by showVersionDialog.
    builder.setPositiveButton("OK", if(okAction != null) DialogInterface.OnClickListener { dialog, which ->
        okAction(dialog, which)
    } else null)
    val dialog: AlertDialog = builder.create()
    dialog.show()
    return dialog
}

/**
 * Both button labels default to string resources read through appContext, and the caller may
 * override them. No dialog is returned.
 */
fun Context.showOkCancelDialog(title: String, text: String, okAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null, cancelAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null, okText: String = appContext.getString(R.string.ok), canceltext: String = appContext.getString(R.string.cancel)) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton(okText, if(okAction != null) DialogInterface.OnClickListener { dialog, which ->
        okAction(dialog, which)
    } else null)
    builder.setNegativeButton(canceltext, if(cancelAction != null) DialogInterface.OnClickListener { dialog, which ->
        cancelAction(dialog, which)
    } else null)
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * The labels are fixed to the yes and no resources, while both actions stay optional.
 */
fun Context.showYesNoDialog(title: String, text: String, okAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null, cancelAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton(appContext.getString(R.string.yes_kutils), if(okAction != null) DialogInterface.OnClickListener { dialog, which ->
        okAction(dialog, which)
    } else null)
    builder.setNegativeButton(appContext.getString(R.string.no_kutils), if(cancelAction != null) DialogInterface.OnClickListener { dialog, which ->
        cancelAction(dialog, which)
    } else null)
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * This adds a third neutral button. Each label and action can be set on its own, so passing only
 * neutralAction leaves yes and no as plain dismiss buttons.
 */
fun Context.showYesNoNeutralDialog(title: String, text: String,
                                           yesText: String = appContext.getString(R.string.yes_kutils),
                                           cancelText: String = appContext.getString(R.string.no_kutils),
                                           neutralText: String = appContext.getString(R.string.neutral_kutils),
                                           yesAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null,
                                           cancelAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null,
                                           neutralAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(title)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton(yesText, if(yesAction != null) DialogInterface.OnClickListener { dialog, which ->
        yesAction(dialog, which)
    } else null)
    builder.setNegativeButton(cancelText, if(cancelAction != null) DialogInterface.OnClickListener { dialog, which ->
        cancelAction(dialog, which)
    } else null)
    builder.setNeutralButton(neutralText, if(neutralAction != null) DialogInterface.OnClickListener { dialog, which ->
        neutralAction(dialog, which)
    } else null)
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * Shows a fixed notice from string resources with a single button that only dismisses.
 */
fun Context.showMissingImplementationDialog() {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(appContext.getString(R.string.not_implemented_kutils))
    builder.setMessage(appContext.getString(R.string.not_implemented_text_kutils))
    builder.setCancelable(false)
    builder.setPositiveButton("OK") { dialog, which -> }
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * Adds a checkbox under the message, and the yes button stays unusable until it is ticked.
 */
fun Context.showYesNoCheckboxDialog(title: String, text: String, checkBoxText: String, okAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null, cancelAction: ((dialog: DialogInterface, which: Int) -> Unit)? = null) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    val layout: FrameLayout = FrameLayout(this)
    val box: AppCompatCheckBox = AppCompatCheckBox(this)
    box.text = checkBoxText
    // COMPLEX_UNIT_PX takes the size as raw pixels, so the on-screen size comes entirely from what
    // getDp(16F) returns.
    box.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp(16F).toFloat())
    box.setTextColor(Color.BLACK)
    // There is no bottom padding, so the checkbox sits just above the button row.
    layout.setPadding(getDp(18),getDp(8),getDp(18),0)
    layout.addView(box);
    // This must come after addView, because a child has no layoutParams until addView gives it
    // default ones.
    box.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
    val p: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    p.setMargins(0,0,0,0)
    layout.layoutParams = p
    // A builder with both a message and a view places the custom view below the message.
    builder.setView(layout)
    builder.setTitle(title)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton(appContext.getString(R.string.yes_kutils), if(okAction != null) DialogInterface.OnClickListener { dialog, which ->
        okAction(dialog, which)
    } else null)
    builder.setNegativeButton(appContext.getString(R.string.no_kutils), if(cancelAction != null) DialogInterface.OnClickListener { dialog, which ->
        cancelAction(dialog, which)
    } else null)

    val dialog: AlertDialog = builder.create()
    // Buttons and the view hierarchy exist only after show(), so the steps that follow must not
    // move above this line.
    dialog.show()
    // Drop the minimum height of the container that wraps the custom view
    if(layout.parent?.parent is View) { (layout.parent?.parent as View).minimumHeight = 0; }
    // The positive button stays disabled until the checkbox is checked
    val b = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
    b.setEnabled(false)
    // Unchecking the box disables the yes button again.
    box.setOnCheckedChangeListener { buttonView, isChecked ->
        b.setEnabled(isChecked)
    }
}

/**
 * The dialog is built on the activity parameter. Its window is stretched to match the parent and
 * given a transparent background, so the inflated layout draws the whole screen. The returned
 * dialog lets the caller look up views in that layout.
 */
fun Activity.getAndShowFullscreenDialog(activity: Activity, layoutRes: Int): Dialog {
    val dialog: Dialog = Dialog(activity, android.R.style.Theme_Dialog)
    // Window features must be requested before setContentView, or Android throws.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(layoutRes)
    dialog.getWindow()?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    dialog.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
    // Unlike the builder dialogs above, this one closes on an outside tap.
    dialog.setCanceledOnTouchOutside(true)
    dialog.show()
    return dialog
}

/**
 * Neither button runs any action; both only close this untitled dialog.
 */
fun Activity.showAlertDialog(text: String) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setMessage(text)
    builder.setCancelable(false)
    builder.setPositiveButton(appContext.getString(R.string.ok)) { dialog, which -> }
    builder.setNegativeButton(appContext.getString(R.string.cancel)) { dialog, which -> }
    val dialog: AlertDialog = builder.create()
    dialog.show()
}

/**
 * Tapping an item dismisses the dialog and passes that item's index in options to onClick. The
 * dialog keeps the default cancelable behavior.
 */
fun Context.selector(
    title: String,
    options: List<String>,
    onClick: (Int) -> Unit
) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setItems(options.toTypedArray()) { _, which -> onClick(which) }
        .show()
}
