/*
 * Maps integer option codes to OptionType values. No entry has code 8.
 */
package cz.jalmevel.cityguide.constant

enum class OptionType(val value: Int) {
    DATE_SORT(1),
    DISTANCE_SORT(2),
    RELEASE_DATE_SORT(3),
    DATE_SORT_STRAKONICE(4),
    FIRST_LEVEL_FILTER(5),
    SECOND_LEVEL_FILTER(6),
    THIRD_LEVEL_FILTER(7),
    MAPBOX_STYLE_URL(9);

    companion object {
        /**
         * Null for a null code or an unknown one, e.g. 8 or 10.
         */
        fun fromInt(type: Int?): OptionType? {
            return values().firstOrNull { it.value == type }
        }

    }
}
