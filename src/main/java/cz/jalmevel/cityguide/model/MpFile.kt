/*
 * File entry read from JSON by Moshi and made parcelable through @Parcelize.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * type stays a raw Int from the JSON, with no mapping to an enum here.
 */
@Parcelize
data class MpFile(
    @Json(name = "data") var `data`: String?,
    @Json(name = "id") var id: Long?,
    @Json(name = "name") var name: String?,
    @Json(name = "type") var type: Int?,
    @Json(name = "url") var url: String?
) : Parcelable
