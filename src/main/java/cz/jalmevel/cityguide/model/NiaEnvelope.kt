/*
 * Moshi wrapper holding version, Data and Key strings; ErrorCode is declared outside the
 * constructor, so it starts null and is left out of data-class equality.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class NiaEnvelope (
    @Json(name = "EnvelopeVersion") val EnvelopeVersion: String?,
    @Json(name = "Data") val Data: String?,
    @Json(name = "Key") val Key: String?
) {
    @Json(name = "ErrorCode")
    var errorCode: Int? = null
}
