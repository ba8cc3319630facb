package cz.jalmevel.et_kutils.tickets

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * Survey2StatisticsChoice
 * <p>
 * Only the class itself is parcelled, the properties are not.
 * </p>
 */
@Parcelize
class Survey2StatisticsChoice : Parcelable {


    /**
     * Connected number to this text
     */
    @Json(name = "value")
    var value: Int? = null

    /**
     * Connected text to this number
     */
    @Json(name = "text")
    var text: String? = null


} // Survey2StatisticsChoice
