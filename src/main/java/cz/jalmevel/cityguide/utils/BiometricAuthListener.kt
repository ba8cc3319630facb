/*
 * Callback contract that reports the error or success outcome of a BiometricPrompt authentication.
 */
package cz.jalmevel.cityguide.utils

import androidx.biometric.BiometricPrompt

interface BiometricAuthListener {
    fun onBiometricAuthenticationError(errorCode: Int, errorMessage: String)

    fun onBiometricAuthenticationSuccess(result: BiometricPrompt.AuthenticationResult)
}
