/*
 * Moshi registration request sending the access token, device description and public key;
 * ProtocolVersion defaults to 1.0, and its key is SessionID, not SessionId as in login.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class NiaRegisterReq (

    @Json(name = "AccessToken") var accessToken: String?,
    @Json(name = "Application") var application: NiaApplication?,
    @Json(name = "ApplicationPublicKey") var applicationPublicKey: String?,
    @Json(name = "SessionID") var sessionID: String? = "",
    @Json(name = "ProtocolVersion") var protocolVersion: String? = "1.0"
)
