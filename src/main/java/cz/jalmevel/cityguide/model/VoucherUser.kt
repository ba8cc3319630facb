/*
 * Carries a user id and name read from JSON, and is parcelable so Android components can pass it.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class VoucherUser(
    @Json(name = "id") var id: String?,
    @Json(name = "name") var name: String?,
) : Parcelable
