package cz.jalmevel.et_kutils.model

import com.squareup.moshi.Json

/**
 * Type of a survey element (SurveyJS names)
 */
enum class Type {
        /**
         * Moshi reads and writes these JSON names, not the constant names.
         */
        @Json(name="text")
        TEXT,
        @Json(name="checkbox")
        CHECKBOX,
        @Json(name="radiogroup")
        RADIO_GROUP,
        @Json(name="rating")
        RATING
}
