/*
 * Numbered control kinds; fromInt maps a raw integer back to its constant.
 */
package cz.jalmevel.cityguide.constant

enum class ControlType(val value: Int) {
    MAP_SWITCH(1),
    FILTER(2),
    SORT(3),
    SWIPE_TO_DELETE(4),
    SEARCH(5),
    MAPBOX_LAYER_FILTER(6),
    FROM_TO_FILTER(7),
    MAPBOX_STYLE_CHANGE(8),
    MAPBOX_FEATURE_FILTER(9),
    ACTION_BAR_ICON(10),
    BUBBLE_COUNT(11),
    TOP_IMAGE(12),
    INFO_DIALOG(13),
    EMPTY_TEXT(14),
    UPDATE(15),
    HEADER_SELECT(16),
    DEFAULT_ITEM_TYPE(17),
    SECTION_SLUG(18),
    NEW_BADGE(19);

    companion object {
        /**
         * Scans values() in order; a null or unmatched integer yields null instead of throwing.
         */
        fun fromInt(type: Int?): ControlType? {
            return values().firstOrNull { it.value == type }
        }

    }
}
