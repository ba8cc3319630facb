package cz.jalmevel.et_kutils.tickets

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from the constructor properties.
 */
@Parcelize
data class MobileUser (
	@Json(name = "id") var id: String?,
	@Json(name = "name") var name: String?,
): Parcelable
