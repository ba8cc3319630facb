// Stand-in for com.firebaseui:firebase-ui-auth's AuthUI (FirebaseUI is not served here): the sign-in intent builder and the identity provider
// configs. The intent carries the chosen options as extras for a sign-in screen.
package com.firebase.ui.auth

import android.content.Intent
import android.net.Uri
import com.google.firebase.auth.ActionCodeSettings

class AuthUI private constructor() {

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    class SignInIntentBuilder internal constructor() {
        private var logo = NO_LOGO
        private var theme = 0
        private var providers: List<IdpConfig> = listOf(IdpConfig.EmailBuilder().build())
        private var smartLockEnabled = true
        private var emailLink: String? = null

        fun setLogo(logo: Int): SignInIntentBuilder = apply { this.logo = logo }
        fun setTheme(theme: Int): SignInIntentBuilder = apply { this.theme = theme }
        fun setAvailableProviders(providers: List<IdpConfig>): SignInIntentBuilder = apply {
            require(providers.isNotEmpty()) { "Must supply at least one provider" }
            this.providers = providers
        }
        fun setIsSmartLockEnabled(enabled: Boolean): SignInIntentBuilder = apply { smartLockEnabled = enabled }
        fun setEmailLink(emailLink: String): SignInIntentBuilder = apply { this.emailLink = emailLink }

        // Unlike FirebaseUI, whose builder returns an explicit intent for its own sign-in
        // activity, this stub returns an implicit intent with an action and plain extras, so it
        // starts only an activity that filters for ACTION_SIGN_IN.
        fun build(): Intent = Intent(ACTION_SIGN_IN).apply {
            putExtra(EXTRA_PROVIDERS, ArrayList(providers.map { it.providerId }))
            putExtra(EXTRA_LOGO, logo)
            putExtra(EXTRA_THEME, theme)
            putExtra(EXTRA_SMART_LOCK, smartLockEnabled)
            emailLink?.let { putExtra(EXTRA_EMAIL_LINK, it) }
        }
    }

    class IdpConfig private constructor(val providerId: String, val permissions: List<String>, val actionCodeSettings: ActionCodeSettings?, val emailLinkSignIn: Boolean) {

        class EmailBuilder {
            private var emailLink = false
            private var actionCodeSettings: ActionCodeSettings? = null

            fun enableEmailLinkSignIn(): EmailBuilder = apply { emailLink = true }
            fun setActionCodeSettings(settings: ActionCodeSettings): EmailBuilder = apply { actionCodeSettings = settings }
            fun build(): IdpConfig {
                // FirebaseUI also throws here when the settings do not handle the code in the app;
                // this stub only checks that settings were given.
                if (emailLink) requireNotNull(actionCodeSettings) { "You must set ActionCodeSettings when enabling email link sign-in" }
                return IdpConfig(if (emailLink) EMAIL_LINK_PROVIDER else EMAIL_PROVIDER, emptyList(), actionCodeSettings, emailLink)
            }
        }

        class GoogleBuilder {
            fun build() = IdpConfig(GOOGLE_PROVIDER, emptyList(), null, false)
        }

        class FacebookBuilder {
            private var permissions: List<String> = emptyList()

            fun setPermissions(permissions: List<String>): FacebookBuilder = apply { this.permissions = permissions }
            fun build() = IdpConfig(FACEBOOK_PROVIDER, permissions, null, false)
        }
    }

    companion object {
        const val NO_LOGO = -1
        const val EMAIL_PROVIDER = "password"
        const val EMAIL_LINK_PROVIDER = "emailLink"
        const val GOOGLE_PROVIDER = "google.com"
        const val FACEBOOK_PROVIDER = "facebook.com"

        const val ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN"
        const val EXTRA_PROVIDERS = "extra_providers"
        const val EXTRA_LOGO = "extra_logo"
        const val EXTRA_THEME = "extra_theme"
        const val EXTRA_SMART_LOCK = "extra_smart_lock"
        const val EXTRA_EMAIL_LINK = "extra_email_link"

        private val sharedInstance by lazy { AuthUI() }

        @JvmStatic
        fun getInstance(): AuthUI = sharedInstance

        /** True when the intent opens an email sign-in link (mode=signIn with an oobCode, directly or inside its `link` parameter). */
        @JvmStatic
        fun canHandleIntent(intent: Intent?): Boolean {
            val data = intent?.data ?: return false
            return isSignInLink(data) || data.getQueryParameter("link")?.let { isSignInLink(Uri.parse(it)) } == true
        }

        private fun isSignInLink(uri: Uri): Boolean =
            try {
                uri.getQueryParameter("mode") == "signIn" && !uri.getQueryParameter("oobCode").isNullOrEmpty()
            } catch (e: UnsupportedOperationException) {
                false
            }
    }
}
