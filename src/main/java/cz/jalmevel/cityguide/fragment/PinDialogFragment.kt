/*
 * Shows a non-cancellable PIN dialog that unlocks the app either by a typed PIN whose SHA-1 hash
 * equals CityguidePrefs.pin or by a biometric prompt. onCreateDialog inflates the layout into
 * rootView, and once the dialog is shown, prepare wires the input watcher and buttons and opens
 * the biometric prompt. Each text change runs afterTextChanged, which sets the length error and
 * calls refresh to enable or disable OK. Both OK and biometric success end in
 * successfullAuthentication, which stores the time, notifies a parent ISecurity fragment and
 * dismisses the dialog.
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
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.BiometricAuthListener
import cz.jalmevel.cityguide.utils.BiometricUtil
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.sha1
import java.util.Date

@ExperimentalUnsignedTypes
class PinDialogFragment :
    DialogFragment(),
    TextWatcher,
    BiometricAuthListener
{
    // Assigned in onCreateDialog; every other method reads it, so none may run before the dialog
    // is created.
    lateinit var rootView: View
    open var title: String = "Ověření"

    open fun getLayoutId():Int{
        return R.layout.fragment_pin
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity(), R.style.MyFullscreenDialogTheme)
        val inflater = requireActivity().layoutInflater
        rootView = inflater.inflate(getLayoutId(), null)
        builder
            .setTitle(title)
            .setView(rootView)
            .setCancelable(false)
        val dialog=builder.create()
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                return if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // prevent dialog close
                    true
                } else false
            }
        })
        // prepare waits until the dialog is shown, so the inflated views exist when listeners are
        // attached.
        dialog.setOnShowListener {
            prepare()
        }
        dialog.show()
        return dialog
    }

    open  fun prepare(){
        setCancelable(false)
        // Removing before adding keeps a single watcher even if prepare runs again.
        rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).removeTextChangedListener(this)
        rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).addTextChangedListener(this)
        rootView.findViewById<AppCompatButton>(R.id.okButton).setOnClickListener {
            // Compares hashes, not plain text; a wrong PIN does nothing, and the dialog stays
            // open.
            if (CityguidePrefs.pin == rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).text.toString().sha1()){
                successfullAuthentication()
            }
        }
        // Dismisses the dialog and then routes back navigation through MainActivity, so this
        // assumes the host activity is MainActivity.
        rootView.findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener {
            dialog?.dismiss()
            (activity as MainActivity).onBackPressed()
        }
        rootView.findViewById<AppCompatButton>(R.id.systemAuthButton).visibility=View.VISIBLE
        rootView.findViewById<AppCompatButton>(R.id.systemAuthButton).setOnClickListener { BiometricUtil.showBiometricPrompt(
            authenticationCallback = this,
            biometricAuthListener = this,
            cipherToBeUnlocked = null
        ) }
        // Sets the initial OK state; with empty input the button starts disabled at 0.25 alpha.
        refresh()
        // Opens the biometric prompt right away, with this fragment as both callback and listener
        // and no cipher.
        BiometricUtil.showBiometricPrompt(
            authenticationCallback = this,
            biometricAuthListener = this,
            cipherToBeUnlocked = null
        )
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
    // Example: 0 digits clears the error, 1 to 3 digits show the error, and 4 or more clear it
    // again; refresh then re-checks OK.
    override fun afterTextChanged(s: Editable?) {
        if (rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText)?.text?.length!! <4){
            if (rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText)?.text?.length!! >0) {
                rootView.findViewById<TextInputLayout>(R.id.pinTextInputLayout).error = "4-8 číslic"
            }else{
                rootView.findViewById<TextInputLayout>(R.id.pinTextInputLayout).error = ""
            }
        }else{
            rootView.findViewById<TextInputLayout>(R.id.pinTextInputLayout).error = ""
        }
        refresh()
    }

    open fun refresh(){
        renderButton()
    }

    open fun renderButton(){
        // OK is enabled only when at least 4 characters are typed and their SHA-1 equals the
        // stored pin, so a wrong 6-digit PIN keeps it disabled.
        rootView.findViewById<AppCompatButton>(R.id.okButton).isEnabled=(rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText)!=null) && (rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).text?.length!! >3) && (CityguidePrefs.pin == rootView.findViewById<TextInputEditText>(R.id.pinTextInputEditText).text.toString().sha1())
        if (rootView.findViewById<AppCompatButton>(R.id.okButton).isEnabled){
            rootView.findViewById<AppCompatButton>(R.id.okButton).alpha=1f
        }else{
            rootView.findViewById<AppCompatButton>(R.id.okButton).alpha=0.25f
        }
    }

    open fun successfullAuthentication(){
        // Stores the authorization time in CityguidePrefs before notifying the parent.
        CityguidePrefs.lastAuthorization=Date()
        // Only a parent fragment implementing ISecurity is told; otherwise the dialog just closes.
        val app: ISecurity? =parentFragment as? ISecurity
        app?.success()
        val dialog=getDialog()
        dialog?.dismiss()
    }

    // Hides the soft keyboard when the context is an Activity, then lets DialogFragment finish the
    // dismissal.
    override fun onDismiss(dialog: DialogInterface) {
        (context as? Activity)?.let { DisplayUtils.hideSoftKeyboard(it) }
        super.onDismiss(dialog)
    }

    override fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult) {
        successfullAuthentication()
    }

    // Biometric errors are ignored, so the user can still type the PIN or press the system-auth
    // button again.
    override fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String) {
    }

    companion object{
        /**
         * The "pin_dialog" tag guards against stacking dialogs: when a fragment with that tag
         * already exists, it returns without showing a new one.
         */
        fun showDialog(childFragmentManager: FragmentManager){
            val ft: FragmentTransaction = childFragmentManager.beginTransaction()
            val prev = childFragmentManager.findFragmentByTag("pin_dialog")
            if (prev != null) {
                return
            }
            val entityDeleteDialogFragment = PinDialogFragment()
            entityDeleteDialogFragment.show(ft, "pin_dialog")
        }
    }

}
