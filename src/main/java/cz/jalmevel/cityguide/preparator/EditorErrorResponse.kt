package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

/**
 * Společný základ odpovědí editoru položek: chybový kód a zpráva, když požadavek selže
 */
open class EditorErrorResponse(
    @Json(name = "errorCode")
    var errorCode: Int? = null,
    @Json(name = "errorMessage")
    var errorMessage: String? = null
)
