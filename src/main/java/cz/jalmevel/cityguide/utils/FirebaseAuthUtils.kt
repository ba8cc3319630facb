/*
 * Wraps Firebase sign-in for the app. It builds the FirebaseUI provider list from the types in
 * c.firebaseLoginTypes, gates actions on whether a user is signed in, and reads profile fields.
 * Name, gender and birth date all come from the user's display name, which getJsonByType splits
 * into a name and a JSON part. getAge parses the birth date from that JSON.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.toDate
import java.util.Arrays
import java.util.Calendar
import java.util.TreeMap
import org.json.JSONObject

class FirebaseAuthUtils {
    enum class LoginTypes { FACEBOOK, GOOGLE, EMAIL_LINK }

    companion object {

        /**
         * Runs function only when a user is signed in. Otherwise it shows a yes/no dialog whose
         * positive button navigates to the not-verified profile screen, and that button does
         * nothing when navigator is null.
         */
        fun showLoginOrDoFunc(context: Context, function: () -> Unit, navigator: NavigationController?) = context.run {
            if (!isAuthorized()) {
                showYesNoDialog(
                    getString(R.string.no_authorized_title),
                    appContext.getString(R.string.no_authorized_text_rating),
                    { _, _ -> navigator?.navigateToProfileNotVerified() }
                )
            } else {
                function()
            }
        }

        fun getAvailableProviders(): List<AuthUI.IdpConfig> {
            // Used only by the email-link provider. The link is handled in this app's package with
            // installation allowed and no minimum version set.
            val actionCodeSettings = ActionCodeSettings.newBuilder()
                .setAndroidPackageName(
                    appContext.packageName, true, null
                )
                .setHandleCodeInApp(true)
                .setUrl(RC.dynamicLink.url)
                .build()
            val availableProviders = mutableListOf<AuthUI.IdpConfig>()
            // A null type list leaves the result empty. Providers are added in the order Facebook,
            // Google, email link, and only for types present.
            c.firebaseLoginTypes?.let {
                if (it.contains(LoginTypes.FACEBOOK))
                    availableProviders.add(
                        AuthUI.IdpConfig.FacebookBuilder()
                            .setPermissions(Arrays.asList("email"))
                            .build()
                    )
                if (it.contains(LoginTypes.GOOGLE))
                    availableProviders.add(
                        AuthUI.IdpConfig.GoogleBuilder().build()
                    )
                if (it.contains(LoginTypes.EMAIL_LINK))
                    availableProviders.add(
                        AuthUI.IdpConfig.EmailBuilder()
                            .enableEmailLinkSignIn()
                            .setActionCodeSettings(actionCodeSettings)
                            .build()
                    )
            }
            return availableProviders
        }

        fun isAuthorized(): Boolean {

            FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                ?.addOnCompleteListener {
                    if (it.isSuccessful) {
                        val tokenResult: GetTokenResult? = it.result
                        tokenResult?.let {
                            val idToken: String? = tokenResult.token
                        }
                    }
                }
            // The result depends only on whether FirebaseAuth has a current user.
            return FirebaseAuth.getInstance().currentUser != null
        }

        // The display name holds "name|{json with gender and birth}".
        fun getJsonByType(type: String): String? {
            // Example: for "Alex|{\"gender\":\"male\"}", "name" gives "Alex", "gender" gives
            // "male", and "birth" gives null. With no "|" the JSON part is "", so parsing throws
            // and the result is null. An unknown type, or no user or display name, also gives
            // null.
            return FirebaseAuth.getInstance().currentUser?.displayName?.split("|")?.let {
                if (type == "name") {
                    it.getOrNull(0)
                } else {
                    try {
                        JSONObject(it.getOrNull(1) ?: "")
                    } catch (e: Exception) {
                        null
                    }?.let { json ->
                        if (type == "gender" && json.has("gender"))
                            json.getString("gender") ?: "unknown"
                        else if (type == "birth" && json.has("birth")) json.getString("birth")
                        else null
                    }
                }
            }
        }

        fun getEmail(): String? {
            return FirebaseAuth.getInstance().currentUser?.email
        }

        fun getName(): String? {
            return getJsonByType("name")
        }

        fun getGender(): String? {
            return getJsonByType("gender")
        }

        fun getBirth(): String? {
            return getJsonByType("birth")
        }

        fun getAge(): Int? {
            // Null when no birth date is stored or toDate returns null.
            val birthDay = getBirth()?.toDate(pattern = FormatterUtils.FMT_DD_MM_YYYY) ?: return null
            val dob = Calendar.getInstance()
            dob.time = birthDay
            val today = Calendar.getInstance()
            var age: Int = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            // Subtracts a year if the birthday's day of year has not yet come. Example: born on
            // day 200 of 1990 and today is day 150 of 2020, so 30 becomes 29.
            if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                age--
            }
            return age
        }

        /**
         * A new map on each call. TreeMap orders the keys female, male, unknown, and those keys
         * match the gender values read from the display name.
         */
        fun getGenderCategories() = TreeMap<String, String>().apply {
            put("unknown", "nevybráno")
            put("male", "muž")
            put("female", "žena")
        }
    }
}
