// Stand-in for com.firebaseui:firebase-ui-auth's FirebaseUiException (FirebaseUI is not served here): a sign-in error with its ErrorCodes code.
package com.firebase.ui.auth

class FirebaseUiException(val errorCode: Int, message: String? = null) : Exception(message ?: "FirebaseUI error $errorCode")
