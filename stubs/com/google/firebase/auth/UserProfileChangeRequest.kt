// Stand-in for com.google.firebase:firebase-auth's UserProfileChangeRequest (Firebase is not served here): the profile fields to change.
package com.google.firebase.auth

import android.net.Uri

class UserProfileChangeRequest private constructor(
    val displayName: String?,
    val photoUri: Uri?,
    internal val displayNameSet: Boolean,
    internal val photoUriSet: Boolean
) {
    class Builder {
        private var displayName: String? = null
        private var photoUri: Uri? = null
        private var displayNameSet = false
        private var photoUriSet = false

        fun setDisplayName(displayName: String?): Builder = apply { this.displayName = displayName; displayNameSet = true }
        fun setPhotoUri(photoUri: Uri?): Builder = apply { this.photoUri = photoUri; photoUriSet = true }
        fun build() = UserProfileChangeRequest(displayName, photoUri, displayNameSet, photoUriSet)
    }
}
