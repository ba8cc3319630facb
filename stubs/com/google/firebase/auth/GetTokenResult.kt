// Stand-in for com.google.firebase:firebase-auth's GetTokenResult (Firebase is not served here): an id token and its times (seconds).
package com.google.firebase.auth

class GetTokenResult(val token: String?, val issuedAtTimestamp: Long, val expirationTimestamp: Long)
