// Stand-in for com.google.firebase:firebase-auth's FirebaseUser (Firebase is not served here): the signed-in user's profile as local state;
// profile changes apply at once and the id token is made here (no auth backend).
package com.google.firebase.auth

import android.net.Uri
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser(
    val uid: String,
    email: String? = null,
    displayName: String? = null,
    photoUrl: Uri? = null,
    isEmailVerified: Boolean = false
) {
    var email: String? = email
        private set
    var displayName: String? = displayName
        private set
    var photoUrl: Uri? = photoUrl
        private set
    var isEmailVerified: Boolean = isEmailVerified
        private set

    private var token: GetTokenResult? = null

    /**
     * Completes at once and changes no field here; Firebase reloads the profile from its server.
     */
    fun reload(): Task<Void> = Tasks.forResult(null)

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        if (request.displayNameSet) displayName = request.displayName
        if (request.photoUriSet) photoUrl = request.photoUri
        return Tasks.forResult(null)
    }

    fun sendEmailVerification(): Task<Void> =
        if (email.isNullOrBlank()) Tasks.forException(IllegalStateException("The user has no email address"))
        else Tasks.forResult(null)

    /** An unsigned token naming the user, valid for an hour; remade when [forceRefresh] or expired. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val now = System.currentTimeMillis() / 1000
        val current = token
        val result = if (!forceRefresh && current != null && current.expirationTimestamp > now) current else {
            val header = encode("""{"alg":"none","typ":"JWT"}""")
            val payload = encode("""{"sub":"$uid","email":"${email.orEmpty()}","iat":$now,"exp":${now + 3600}}""")
            GetTokenResult("$header.$payload.", now, now + 3600).also { token = it }
        }
        return Tasks.forResult(result)
    }

    private fun encode(text: String) = Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
