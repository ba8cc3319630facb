/*
 * Wraps AndroidX BiometricPrompt. It checks whether weak biometrics are usable, builds the prompt
 * info, and forwards the prompt's error and success callbacks to a BiometricAuthListener on the
 * main thread. showBiometricPrompt is the entry point. It returns early when the fragment has no
 * context or biometrics are not ready. Otherwise it authenticates plainly or, when a Cipher is
 * given, with a CryptoObject restricted to strong biometrics.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import javax.crypto.Cipher

/**
 * Authentication by fingerprint / face: shows the system biometric prompt and reports the result to BiometricAuthListener
 */
object BiometricUtil {

    /**
     * True only for BIOMETRIC_SUCCESS. Missing hardware, no enrolled biometric, or a required
     * security update all give false.
     */
    fun isBiometricReady(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

    /**
     * PromptInfo needs a non-empty negative button text whenever device credential is not among
     * the authenticators, and build() throws without it.
     */
    private fun setBiometricPromptInfo(
        title: String,
        subtitle: String,
        description: String,
        negativeButtonText: String,
        authenticators: Int = BIOMETRIC_WEAK
    ): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setDescription(description)
            .setAllowedAuthenticators(authenticators)
            .setNegativeButtonText(negativeButtonText)
            .build()
    }

    private fun initBiometricPrompt(
        fragment: Fragment,
        listener: BiometricAuthListener
    ): BiometricPrompt {
        // The callbacks run on the main executor, so listener methods may update the UI directly.
        val executor = ContextCompat.getMainExecutor(fragment.requireContext())

        // onAuthenticationFailed is not overridden, so a single unrecognized finger or face is not
        // reported. Only success and terminal errors reach the listener, and pressing the negative
        // button or cancelling counts as an error.
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                listener.onBiometricAuthenticationError(errorCode, errString.toString())
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                listener.onBiometricAuthenticationSuccess(result)
            }
        }

        // The prompt is tied to the fragment, so its lifecycle governs the dialog.
        return BiometricPrompt(fragment, executor, callback)
    }

    /**
     * Shows the biometric prompt when the device can authenticate, otherwise does nothing (the PIN stays)
     */
    fun showBiometricPrompt(
        title: String = "Ověření",
        subtitle: String = "Ověřte se otiskem prstu nebo obličejem",
        description: String = "",
        negativeButtonText: String = "Zadat PIN",
        authenticationCallback: Fragment,
        biometricAuthListener: BiometricAuthListener,
        cipherToBeUnlocked: Cipher? = null
    ) {
        // A fragment that is not attached has no context, and the method then returns without
        // showing anything.
        val context = authenticationCallback.context ?: return
        if (!isBiometricReady(context)) return

        val promptInfo = setBiometricPromptInfo(title, subtitle, description, negativeButtonText)
        val biometricPrompt = initBiometricPrompt(authenticationCallback, biometricAuthListener)

        // Authentication with a CryptoObject is allowed only with Class 3 biometrics, so a
        // separate PromptInfo limited to BIOMETRIC_STRONG is built. The unlocked cipher comes back
        // in the result's cryptoObject.
        if (cipherToBeUnlocked != null) {
            val strongPromptInfo = setBiometricPromptInfo(title, subtitle, description, negativeButtonText, BIOMETRIC_STRONG)
            biometricPrompt.authenticate(strongPromptInfo, BiometricPrompt.CryptoObject(cipherToBeUnlocked))
        } else {
            biometricPrompt.authenticate(promptInfo)
        }
    }
}
