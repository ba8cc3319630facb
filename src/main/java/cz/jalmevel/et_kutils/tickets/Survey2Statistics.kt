package cz.jalmevel.et_kutils.tickets

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * Survey2Statistics
 * <p>
 * Only the class itself is parcelled, the properties are not.
 * </p>
 */
@Parcelize
class Survey2Statistics : Parcelable {

    /**
     * Count of vote
     */
    @Json(name = "vote_count")
    var vote_count: Int?                        = null

    /**
     * Here the JSON keys differ from the property names. "number" fills numberAverage, and "text"
     * and "other_text" fill the two counts below.
     */
    @Json(name = "number")
    var numberAverage : Float?                  = null

    @Json(name = "choices")
    var choices : List<Survey2StatisticsChoice>? = null

    @Json(name = "text")
    var textCount : Int?                        = null

    @Json(name = "other_text")
    var otherTextCount : Int?                   = null


} // Survey2Statistics
