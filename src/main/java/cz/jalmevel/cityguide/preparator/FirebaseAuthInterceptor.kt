/*
 * Adds JSON Accept and Content-Type headers and a Firebase ID token as a bearer Authorization
 * header to every OkHttp request. The token comes from CityguidePrefs. When it is missing, or when
 * the server answers 401 or 403, refreshToken forces a new token from the signed-in Firebase user
 * and saves it back to CityguidePrefs. In the 401 or 403 case the request is then sent one more
 * time.
 */
package cz.jalmevel.cityguide.preparator

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import cz.jalmevel.cityguide.utils.CityguidePrefs
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class FirebaseAuthInterceptor : Interceptor {

    override fun intercept(chain : Interceptor.Chain) : Response {
        val request = chain.request()
        val builder = request.newBuilder()
        builder.addHeader("Accept", "application/json")
        builder.addHeader("Content-Type", "application/json; charset=UTF-8")

        var authToken = CityguidePrefs.firebaseAuthToken

        // A null or empty cached token triggers a blocking refresh before the first attempt. With
        // no signed-in user, the request is sent without Authorization.
        if (authToken.isNullOrEmpty()){
            refreshToken()
            authToken = CityguidePrefs.firebaseAuthToken
        }

        setAuthHeader(builder, authToken)

        val response = chain.proceed(builder.build())

        if (response.code == 401 || response.code == 403) { // Unautorizovaný přístup
            if (refreshToken()) {
                if (CityguidePrefs.firebaseAuthToken != null) {
                    // OkHttp requires the previous response to be closed before proceed is called
                    // again on the same chain.
                    response.close()
                    // header() replaces the earlier Authorization value instead of adding a second
                    // one.
                    setAuthHeader(builder, CityguidePrefs.firebaseAuthToken)
                    return chain.proceed(builder.build()) // Opakuje HTTP požadavek
                }
            }
        }

        return response
    }

    private fun setAuthHeader(builder : Request.Builder, token : String?) {
        if (!token.isNullOrEmpty()) { // Neprázdný token prošel kontrolou.
            builder.header("Authorization", "Bearer $token")
        }
    }

    /**
     * Probíhá rafrešování tokenu.
     *
     * @return true, pouze pokud nový token existuje
     */
    private fun refreshToken() : Boolean {
        val tokenTask: Task<GetTokenResult>? =
                FirebaseAuth.getInstance().currentUser?.getIdToken(true)

        var token : String? = null
        tokenTask?.let {
            // Tasks.await blocks the calling OkHttp thread until Firebase returns the token or
            // throws.
            val result = Tasks.await(it)
            token = result.token
        }

        return if (token == null) false else {
            CityguidePrefs.firebaseAuthToken = token
            true
        }
    }
}
