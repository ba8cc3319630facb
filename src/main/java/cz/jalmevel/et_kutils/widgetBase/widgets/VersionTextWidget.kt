/*
 * Shows a version label in a text row and, when the row is tapped, opens a dialog that lists
 * whichever of the version name, version code, database version, server and build date are set.
 * bind styles the text view from the inherited TextWidget properties, formats the build date once,
 * and attaches the tap listener to the content layout. The dialog's blank neutral button counts
 * taps. Every sixth tap flips the stored debug mode flag, shows a toast, and asks
 * iVersionTextWidget to refresh the action bar color.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.app.AlertDialog
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import cz.jalmevel.et_kutils.DebugModeUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toast

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.widget_text.view.*

@Deprecated("Use DevDialogFragment instead")
class VersionTextWidget : TextWidget() {
    var versionName: String? = null
    var server: String? = null
    var iVersionTextWidget: IVersionTextWidget? = null
    var versionCode: Int? = null
    var buildDate: Date? = null
    var dbVersion: Int? = null

    // The accessors only read and write the backing field, so this override changes nothing but
    // the default centering.
    override var gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    get() {
        return field
    }

    set(value) {
        field = value
    }

    override val viewLayoutId = R.layout.widget_text
    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView

        view.textView.gravity = gravity
        // textSize is applied as raw pixels, not scaled sp.
        view.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        // A null versionName still shows the label, with nothing after the colon.
        val versionNoStr = "${appContext.getString(R.string.version)}: ${versionName ?: ""}"
        view.textView.text = versionNoStr
        typeface?.let { view.textView.setTypeface(view.textView.typeface, it) }
        textColor?.let { view.textView.setTextColor(it) }
        view.textView.isAllCaps = textAllCaps
        bgColor?.let { view.contentLinearLayout.setBackgroundColor(it) }

        var dateFormated: String? = null
        // The date is formatted here, at bind time, with day and month not zero-padded. The other
        // fields are read when the row is tapped, so a buildDate changed after binding shows only
        // after the next bind.
        buildDate?.let { dateFormated = SimpleDateFormat("d.M.yyyy").format(it) }

        val onClickListener = View.OnClickListener {
            // Only non-null fields add a line, and each line ends with a newline. If all of them
            // are null the dialog has an empty message.
            var msg = ""
            versionName?.let {
                msg += "${appContext.getString(R.string.version_name)} $it" + "\n"
            }
            versionCode?.let {
                msg += "${appContext.getString(R.string.version_code)} $it" + "\n"
            }
            dbVersion?.let {
                msg += "${appContext.getString(R.string.version_db)} $it" + "\n"
            }
            server?.let {
                msg += "server: $it" + "\n"
            }
            dateFormated?.let {
                msg += "${appContext.getString(R.string.build_date)} $it" + "\n"
            }

            // The neutral button gets a blank label so that it exists and can be tapped but is
            // hard to notice.
            val alertDialog = AlertDialog.Builder(holder.itemView.context)
                    .setTitle(holder.itemView.context.getString(R.string.version))
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNeutralButton("   ", null)
                    .show()

            // getButton returns the button only after show(), so the listener is set here. Setting
            // it directly on the button replaces the dialog's own handler, so tapping it does not
            // close the dialog.
            val neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            // The counter belongs to this one dialog, so taps do not carry over to the next
            // dialog.
            var count = 0
            // 6x debug secret button
            neutralButton.setOnClickListener {
                // Post-increment compares the old value. Taps one to five see 0 to 4, and the
                // sixth sees 5, which is greater than 4, so it toggles. The reset below starts the
                // next cycle of six.
                if (count++ > 4) {
                    if (DebugModeUtils.getDebugMode(holder.itemView.context)) {
                        holder.itemView.context.toast(appContext.getString(R.string.debug_mode_deactivated))
                        DebugModeUtils.setDebugMode(false, holder.itemView.context)
                    } else {
                        holder.itemView.context.toast(appContext.getString(R.string.debug_mode_activated))
                        DebugModeUtils.setDebugMode(true, holder.itemView.context)
                    }
                    // This is called after the flag is written, so the refresh sees the new mode.
                    // It is skipped when no callback is set.
                    iVersionTextWidget?.refreshActionBarDebugColor()
                    count = 0
                }
            }
        }
        view.contentLinearLayout.isClickable = true
        view.contentLinearLayout.setOnClickListener(onClickListener)

        // drawables
        VectorUtils.setCompoundDrawablesWithIntrinsicBounds(
                holder.itemView.context,
                view.textView,
                drawableLeft, drawableLeftColorRes,
                drawableRight, drawableRightColorRes)
    }
}
