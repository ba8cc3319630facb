/*
 * Parent reference holding an id and a slug, read from JSON and parcelable; both may be null.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class MpParent(
    @Json(name = "id") var id: String?,
    @Json(name = "slug") var slug: String?
) : Parcelable
