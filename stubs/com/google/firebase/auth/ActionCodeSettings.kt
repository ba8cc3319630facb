// Stand-in for com.google.firebase:firebase-auth's ActionCodeSettings (Firebase is not served here): how an email sign-in link opens the app.
package com.google.firebase.auth

class ActionCodeSettings private constructor(
    val url: String?,
    val handleCodeInApp: Boolean,
    val androidPackageName: String?,
    val androidInstallApp: Boolean,
    val androidMinimumVersion: String?
) {
    class Builder internal constructor() {
        private var url: String? = null
        private var handleCodeInApp = false
        private var androidPackageName: String? = null
        private var androidInstallApp = false
        private var androidMinimumVersion: String? = null

        fun setUrl(url: String): Builder = apply { this.url = url }
        fun setHandleCodeInApp(status: Boolean): Builder = apply { handleCodeInApp = status }
        fun setAndroidPackageName(packageName: String, installIfNotAvailable: Boolean, minimumVersion: String?): Builder = apply {
            androidPackageName = packageName
            androidInstallApp = installIfNotAvailable
            androidMinimumVersion = minimumVersion
        }

        fun build(): ActionCodeSettings {
            requireNotNull(url) { "Cannot build ActionCodeSettings with null URL. Call #setUrl(String) before calling build()" }
            return ActionCodeSettings(url, handleCodeInApp, androidPackageName, androidInstallApp, androidMinimumVersion)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
