// Stand-in for com.firebaseui:firebase-ui-auth's IdpResponse (FirebaseUI is not served here): the sign-in result read back from the result intent.
package com.firebase.ui.auth

import android.content.Intent

class IdpResponse(
    val providerType: String?,
    val email: String?,
    val error: FirebaseUiException?
) {
    val isSuccessful: Boolean get() = error == null

    /**
     * Keeps each field as its own extra, not one parcelable response as in the library.
     */
    fun toIntent(): Intent = Intent().apply {
        putExtra(EXTRA_PROVIDER, providerType)
        putExtra(EXTRA_EMAIL, email)
        error?.let { putExtra(EXTRA_ERROR_CODE, it.errorCode) }
    }

    companion object {
        internal const val EXTRA_PROVIDER = "extra_idp_response_provider"
        internal const val EXTRA_EMAIL = "extra_idp_response_email"
        internal const val EXTRA_ERROR_CODE = "extra_idp_response_error_code"

        /** Null when there is no result (the user went back out of the sign-in flow). */
        @JvmStatic
        fun fromResultIntent(resultIntent: Intent?): IdpResponse? {
            if (resultIntent == null) return null
            val hasError = resultIntent.hasExtra(EXTRA_ERROR_CODE)
            if (!hasError && !resultIntent.hasExtra(EXTRA_PROVIDER) && !resultIntent.hasExtra(EXTRA_EMAIL)) return null
            val error = if (hasError) FirebaseUiException(resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR)) else null
            return IdpResponse(resultIntent.getStringExtra(EXTRA_PROVIDER), resultIntent.getStringExtra(EXTRA_EMAIL), error)
        }
    }
}
