// Stand-in for com.google.firebase:firebase-common's FirebaseTooManyRequestsException (Firebase is not served here): the error for too many requests.
package com.google.firebase

/**
 * Extends Exception, not FirebaseException as the library class does.
 */
open class FirebaseTooManyRequestsException(message: String) : Exception(message)
