/*
 * Moshi login request combining the device NiaApplication with Credentials, protocol version,
 * session id and signature; no field has a default.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import cz.jalmevel.et_kutils.tickets.Credentials

data class NiaLoginReq(
    @Json(name = "Application") var application: NiaApplication?,
    @Json(name = "Credentials") var credentials: Credentials?,
    @Json(name = "ProtocolVersion") var protocolVersion: String?,
    @Json(name = "SessionId") var sessionId: String?,
    @Json(name = "Signature") var signature: String?
)
