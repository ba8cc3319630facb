// Stand-in for com.google.firebase:firebase-auth's FirebaseAuth (Firebase is not served here): keeps the signed-in user as local state and
// tells the auth state listeners when it changes. There is no auth backend in this build.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Registers the listener; like Firebase, it is called once right away with the current state. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        // This stub calls the listener at once on the caller's thread; Firebase calls it on the
        // main thread.
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    fun updateCurrentUser(user: FirebaseUser): Task<Void> {
        currentUser = user
        notifyListeners()
        return Tasks.forResult(null)
    }

    fun signOut() {
        if (currentUser == null) return
        currentUser = null
        notifyListeners()
    }

    private fun notifyListeners() {
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val sharedInstance by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = sharedInstance
    }
}
