package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

/**
 * Společný základ odpovědí SMS registrace: chybový kód, zpráva a popis, když požadavek selže
 */
open class SMSRegistrationError(
    @Json(name = "errorCode")
    var errorCode: Int? = null,
    @Json(name = "message")
    var message: String? = null,
    @Json(name = "description")
    var description: String? = null
)
