/*
 * Error body holding one optional message that defaults to null; the class is java.io
 * Serializable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

import java.io.Serializable

data class MplaError(
    @Json(name = "error") var error: String? = null
) : Serializable
