// Stand-in for com.google.firebase:firebase-messaging's FirebaseMessaging (Firebase is not served here): hands out this install's registration
// token. With no FCM backend the token is made here, once per process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private val registrationToken: String by lazy {
        // This token is new on every launch; FCM keeps the same token across launches.
        UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "")
    }

    val token: Task<String>
        get() = Tasks.forResult(registrationToken)

    companion object {
        private val sharedInstance by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = sharedInstance
    }
}
