// Stand-in for com.firebaseui:firebase-ui-auth's ErrorCodes (FirebaseUI is not served here): the sign-in error codes.
package com.firebase.ui.auth

/**
 * Holds only the first five of the library's codes.
 */
object ErrorCodes {
    const val UNKNOWN_ERROR = 0
    const val NO_NETWORK = 1
    const val PLAY_SERVICES_UPDATE_CANCELLED = 2
    const val DEVELOPER_ERROR = 3
    const val PROVIDER_ERROR = 4
}
