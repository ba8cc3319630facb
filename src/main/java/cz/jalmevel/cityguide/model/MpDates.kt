/*
 * Start and end of a date range, read from JSON and parcelable; either end may be null.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize
import java.util.Date

@Parcelize
data class MpDates(
    @Json(name = "endDate") var endDate: Date?,
    @Json(name = "startDate") var startDate: Date?
) : Parcelable
