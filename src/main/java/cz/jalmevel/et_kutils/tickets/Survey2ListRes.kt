/*
 * Response that reads its body JSON object as a Survey2ListBody and extends BaseError.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class Survey2ListRes (
    @Json(name = "body")
    var body: Survey2ListBody?
) : BaseError()
