/*
 * Asks the user to type a new PIN twice and saves it only when both entries have at least four
 * characters and match. onCreateDialog inflates the layout into rootView and builds a dialog that
 * cannot be cancelled. Once it is shown, prepare attaches this class as the text watcher of both
 * fields and sets the button handlers. Every edit runs afterTextChanged, which sets the field
 * errors and then calls refresh to decide whether the confirm button is enabled. Confirming stores
 * a SHA-1 hash of the PIN and reports success to the parent fragment, while pausing without
 * confirming reports failure.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.sha1
import java.util.Date

class SetPinDialogFragment : DialogFragment(), TextWatcher {

    /**
     * Assigned in onCreateDialog, and every other method finds its views through it, so calling
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    val securityDelegate: ISecurity? = null

    var title: String = "Nastavení pinu"

    /**
     * Set only by successfullAuthentication and read by onPause to decide whether the parent is
     * told the attempt failed.
     */
    private var authenticated = false

    companion object {

        fun showDialog(childFragmentManager: FragmentManager) {

            val ft = childFragmentManager.beginTransaction()
            // If a fragment with this tag is already in the manager, return without showing
            // another, so repeated calls never stack dialogs.
            childFragmentManager.findFragmentByTag("set_pin_dialog")?.let {
                return
            }

            val dialogFragment =
                SetPinDialogFragment()
            dialogFragment.show(ft, "set_pin_dialog")
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

        // Once both fields have four or more characters, only equality matters. For example,
        // "1234" and "1235" put the mismatch error on both layouts, and the early return skips the
        // per-field length messages below.
        if(rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText)?.text?.length!! >= 4
            && rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText)?.text?.length!! >= 4)
        {
            if( rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText).text.toString() !=
                rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText).text.toString() ) {

                rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = "pin se neshoduje"
                rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = "pin se neshoduje"
                refresh()
                return
            }
            else
            {
                rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = ""
                rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = ""
            }

            refresh()
            return
        }

        // Here at least one field is short, and each field is judged on its own. One to three
        // characters show the length error, while an empty field or four or more characters clear
        // it. For example, "12" with "12345" marks only the first layout.
        if(rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText)?.text?.length!! < 4)
        {
            if(rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText)?.text?.length!! > 0)
            {
                rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = "4-8 číslic"
            }
            else
            {
                rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = ""
            }
        }
        else
        {
            rootView.findViewById<TextInputLayout>(R.id.pin1TextInputLayout).error = ""
        }


        if(rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText)?.text?.length!! < 4)
        {
            if(rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText)?.text?.length!! > 0)
            {
                rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = "4-8 číslic"
            }
            else
            {
                rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = ""
            }
        }
        else
        {
            rootView.findViewById<TextInputLayout>(R.id.pin2TextInputLayout).error = ""
        }

        refresh()
    }

    /**
     * The builder uses a full-screen theme and is not cancelable, so touching outside the dialog
     * does not close it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(requireActivity(), R.style.MyFullscreenDialogTheme)

        val inflater = requireActivity().layoutInflater
        rootView = inflater.inflate(getLayoutId(), null)
        builder.setTitle(title)
        builder.setView(rootView)
        builder.setCancelable(false)
        val d = builder.create()
        // swallow the back key so the dialog cannot be closed without setting a pin
        d.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return keyCode == KeyEvent.KEYCODE_BACK
            }
        })


        // Wiring happens on show so the inflated views are attached when the listeners and
        // handlers are set.
        d.setOnShowListener {
            this.prepare()
        }

        d.show()

        return d
    }

    /**
     * The returned layout must contain every view id looked up by prepare, afterTextChanged and
     * renderButton.
     */
    open fun getLayoutId(): Int {
        return R.layout.fragment_set_pin
    }

    open fun prepare() {
        setCancelable(false)

        rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText).let { input ->
            input.removeTextChangedListener(this)
            input.addTextChangedListener(this)
        }

        rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText).let { input ->
            input.removeTextChangedListener(this)
            input.addTextChangedListener(this)
        }

        rootView.findViewById<AppCompatButton>(R.id.okButton).let { button ->
            button.setOnClickListener {
                // Only the hash of the first field is stored. The second field is not read because
                // the button is enabled only when both texts are equal.
                CityguidePrefs.pin = rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText).text.toString().sha1()
                successfullAuthentication()
            }
        }

        rootView.findViewById<AppCompatButton>(R.id.fingerprintButton).let { button ->
            button.setOnClickListener {

            }
        }

        rootView.findViewById<AppCompatButton>(R.id.gestigureButton).let { button ->
            button.setOnClickListener {

            }
        }

        refresh()
    }

    open fun refresh() {
        renderButton()
    }

    /**
     * Recomputes the button state from the current field texts, so it is correct whatever sequence
     * of edits came before.
     */
    fun renderButton() {
        (rootView.findViewById<AppCompatButton>(R.id.okButton)).let { button ->
            button.isEnabled = (rootView.findViewById<TextInputEditText>(R.id.pin1TextInputEditText)?.let { pin1Input ->
                rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText)?.let { pin2Input ->
                    pin1Input.text?.length!! > 3 && rootView.findViewById<TextInputEditText>(R.id.pin2TextInputEditText).text?.length!! > 3
                        && pin1Input.text.toString() == pin2Input.text.toString()
                }
            }) ?: false

            // The disabled state is also shown visually by dimming the button to a quarter of its
            // opacity.
            if(rootView.findViewById<AppCompatButton>(R.id.okButton).isEnabled)
            {
                rootView.findViewById<AppCompatButton>(R.id.okButton).alpha = 1.0f
            }
            else
            {
                rootView.findViewById<AppCompatButton>(R.id.okButton).alpha = 0.25f
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Casting context to Activity throws if the fragment is detached and context is null.
        DisplayUtils.hideSoftKeyboard(context as Activity)
        super.onDismiss(dialog)
    }

    override fun onPause() {
        DisplayUtils.hideSoftKeyboard(context as Activity)
        super.onPause()

        // Failure is reported on every pause until a PIN has been saved, including a pause that
        // happens while the dialog is still open.
        if (!authenticated) {
            (parentFragment as? ISecurity)?.failed()
        }
    }

    fun successfullAuthentication()
    {
        // The flag is set before dismissing, so any pause after a successful save no longer sends
        // failed() to the parent.
        CityguidePrefs.lastAuthorization = Date()
        authenticated = true
        (parentFragment as? ISecurity)?.success()
        dialog?.dismiss()
    }
}
