/*
 * Adds JSON headers, a bearer token and an InstanceId header to every outgoing request, and
 * fetches a token first when none is stored. The token comes from a two-step login: a signed
 * time-based one-time password is encrypted into an envelope and posted to the login service, and
 * the decrypted access token is then exchanged for a JWT through a separate client. The JWT is
 * kept in NiaPrefs, which both intercept and refreshToken read, so a token fetched for one request
 * is reused by later ones. On a 401 reply the token is refreshed and the request is sent once
 * more.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.NiaApplication
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.model.NiaLoginReq
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CipherData
import cz.jalmevel.cityguide.utils.CryptoTools
import cz.jalmevel.cityguide.utils.ErrorRes
import cz.jalmevel.cityguide.utils.ErrorUtils
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.utils.PushNotificationService
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.tickets.Credentials
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator
import java.net.HttpURLConnection
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class EshopInterceptor : Interceptor {

    @Suppress("EXPERIMENTAL_API_USAGE")
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val builder = originalRequest.newBuilder()

        builder.addHeader("Accept", "application/json")
        builder.addHeader("Content-Type", "application/json; charset=UTF-8")

        // A missing or empty stored token triggers a login before the first send, so the first
        // request can already go out with a token.
        var token = NiaPrefs.niaJWTTokenRes?.token

        if (token.isNullOrEmpty()) {
            refreshToken()
            token =  NiaPrefs.niaJWTTokenRes?.token
        }

        // With no token the Authorization header is left off, but InstanceId is still set.
        setAuthHeader(builder, token ?: "");

        var response = chain.proceed(builder.build())
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {// Unauthorized

            // When the login call itself is unsuccessful, refreshToken returns false and the
            // original 401 response goes back to the caller; failures in its later steps throw
            // instead.
            if(!refreshToken()){
                return response
            }

            // retry once with the refreshed token
            if(NiaPrefs.niaJWTTokenRes?.token != null){
                // The first response is closed before sending again so its connection is released;
                // the retried response is returned as it is, even if it is another 401, so there
                // is at most one retry.
                response.close()
                setAuthHeader(builder, NiaPrefs.niaJWTTokenRes?.token!!)
                return chain.proceed(builder.build())
            }

        }

        return response
    }

    private fun setAuthHeader(builder: Request.Builder, token: String) {
        if (token.isNotEmpty()) {
            // header replaces any existing value, so calling this twice on the same builder, as
            // the retry path does, still leaves a single Authorization and InstanceId.
            builder.header("Authorization", "Bearer $token")
        }
        // runBlocking makes the calling thread wait for the suspending getIdToken call before the
        // request is built.
        runBlocking {
            builder.header("InstanceId", PushNotificationService.getIdToken().toString())
        }
    }

    /**
     * Returns true when token creation succeeds, false when the login call is not successful, and
     * throws in the remaining failure cases.
     */
    private fun refreshToken(): Boolean {
        val niaRegRes = NiaPrefs.niaRegRes ?: throw NoRegistrationException()
        val otpSecret = niaRegRes.otpSecret ?: throw NoRegistrationException()
        // The OTP is generated from the bytes of the stored secret and the current time, using the
        // configuration supplied by NiaRepository.
        val otp = (TimeBasedOneTimePasswordGenerator(otpSecret.toByteArray(), NiaRepository.getOtpConfig()).generate(
            Date(System.currentTimeMillis())))
        val nonce = UUID.randomUUID()
        val credentials = Credentials(
            applicationId = niaRegRes.applicationId,
            otp = otp,
            partitionId = niaRegRes.partitionId ?: 0
        )
        // The signed text joins applicationId, otp, partitionId and the nonce with no separator;
        // the same nonce is also sent in the request.
        val signature = CryptoTools.sign(
            credentials.applicationId + credentials.otp + credentials.partitionId + nonce,
            NiaPrefs.privateKey ?: ""
        )
        NiaPrefs.publicKey
        val loginReq = NiaLoginReq(
            NiaApplication(RC.nia.serviceProviderUrl),
            credentials,
            "1.0",
            nonce.toString(),
            signature
        )
        // The JSON request is encrypted with the service's public key, and the result supplies the
        // Data and Key fields of the envelope.
        val cipherData = CryptoTools.encrypt(
            TypeConvertors().niaLoginReqToJson(loginReq) ?: "",
            RC.nia.publicKey
        )
        val loginReqEnvelope = NiaEnvelope(
            EnvelopeVersion = "1.0",
            Data = cipherData!!.dataBase64,
            Key = cipherData.keyBase64
        )

        // execute runs the login call synchronously on the current thread.
        val loginResult = CityguideClient.niaInstance.niaLogin2(loginReqEnvelope).execute()

        if(loginResult.isSuccessful){
            // A successful HTTP reply still counts as a failure unless its body is present and has
            // errorCode 0.
            if(loginResult.body() == null || loginResult.body()!!.errorCode == null || loginResult.body()!!.errorCode != 0) {
                throw NoRegistrationException()
            }

            // Data and Key from the reply are decrypted with the stored private key and parsed
            // into the login result that holds the access token.
            val niaLoginRes = lets(loginResult.body()?.Data, loginResult.body()?.Key) { data, key ->
                TypeConvertors().niaLoginResFromJson(
                    CryptoTools.decrypt(
                        CipherData(
                            data,
                            key
                        ), NiaPrefs.privateKey ?: ""
                    )
                )
            }

            val result = CityguideClient.eshopWithoutOnterceptorInstance.createToken(
                niaLoginRes?.accessToken ?: ""
            ).execute()

            if(result.isSuccessful){
                // A successful reply with no body still returns true and leaves the previously
                // stored token in place.
                result.body()?.let {
                    NiaPrefs.niaJWTTokenRes = it
                }
                return true
            } else {
                // An error body that cannot be read or parsed gives a NiaRegistrationException
                // with no title or message; otherwise its title and msg are passed on.
                val errorRes: ErrorRes? = try {
                    result.errorBody()?.string()?.let { ErrorUtils().errorFromJson(it) }
                } catch (error: Exception) {
                    throw NiaRegistrationException(null, null)
                }
                throw NiaRegistrationException(errorRes?.error?.title, errorRes?.error?.msg)
            }

        }
        return false
    }
}
