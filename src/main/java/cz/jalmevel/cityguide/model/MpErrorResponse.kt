/*
 * Open base class carrying an error code and message, so response classes can subclass it and
 * share both JSON fields.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

open class MpErrorResponse {
    @Json(name = "errorCode")
    var errorCode: Int? = null
    @Json(name = "errorMessage")
    var errorMessage: String? = null
}
