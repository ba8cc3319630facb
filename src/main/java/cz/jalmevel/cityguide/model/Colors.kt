/*
 * Holds the app's theme colors as parsed from a JSON object with snake_case keys, one nullable
 * String property per key. Moshi fills it through the adapter that code generation produces for
 * this class, matching each property to the exact key in its @Json annotation. Any key missing
 * from the payload leaves its property at the declared default, which is null for every field
 * except the last two.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi's code generator build the adapter at compile time, so the
 * class must stay non-private and its properties must remain mutable or constructor-visible for
 * that adapter to set them.
 */
@JsonClass(generateAdapter = true)
class Colors {

    @Json(name = "badge_background_color")
    var badgeBackgroundColor: String? = null

    @Json(name = "badge_new_background_color")
    var badgeNewBackgroundColor: String? = null

    @Json(name = "badge_new_tint_color")
    var badgeNewTintColor: String? = null

    @Json(name = "badge_tint_color")
    var badgeTintColor: String? = null

    @Json(name = "dashboard_tile_background_color")
    var dashboardTileBackgroundColor: String? = null

    @Json(name = "dashboard_tile_border_color")
    var dashboardTileBorderColor: String? = null

    @Json(name = "icon_contact_card_background_color")
    var iconContactCardBackgroundColor: String? = null

    @Json(name = "icon_contact_card_color")
    var iconContactCardColor: String? = null

    @Json(name = "icon_list_background_color")
    var iconListBackgroundColor: String? = null

    @Json(name = "icon_list_color")
    var iconListColor: String? = null

    @Json(name = "map_pin_color")
    var mapPinColor: String? = null

    @Json(name = "notice_board_more_color")
    var noticeBoardMoreColor: String? = null

    @Json(name = "placeholder_background_color")
    var placeholderBackgroundColor: String? = null

    @Json(name = "placeholder_icon_color")
    var placeholderIconColor: String? = null

    @Json(name = "primary_buttons_background_color")
    var primaryButtonsBackgroundColor: String? = null

    @Json(name = "primary_buttons_border_color")
    var primaryButtonsBorderColor: String? = null

    @Json(name = "primary_buttons_icon_color")
    var primaryButtonsIconColor: String? = null

    @Json(name = "primary_buttons_subtitle_color")
    var primaryButtonsSubtitleColor: String? = null

    @Json(name = "primary_buttons_title_color")
    var primaryButtonsTitleColor: String? = null

    @Json(name = "primary_color")
    var primaryColor: String? = null

    /**
     * The key spelling "discusion" here and in the five related fields must match the payload
     * exactly; changing it in only the annotation or only the data stops the value from being
     * read.
     */
    @Json(name = "primary_discusion_background_color")
    var primaryDiscusionBackgroundColor: String? = null

    @Json(name = "primary_discusion_border_color")
    var primaryDiscusionBorderColor: String? = null

    @Json(name = "primary_discusion_title_color")
    var primaryDiscusionTitleColor: String? = null

    @Json(name = "secondary_buttons_background_color")
    var secondaryButtonsBackgroundColor: String? = null

    @Json(name = "secondary_buttons_border_color")
    var secondaryButtonsBorderColor: String? = null

    @Json(name = "secondary_buttons_icon_color")
    var secondaryButtonsIconColor: String? = null

    @Json(name = "secondary_buttons_subtitle_color")
    var secondaryButtonsSubtitleColor: String? = null

    @Json(name = "secondary_buttons_title_color")
    var secondaryButtonsTitleColor: String? = null

    @Json(name = "secondary_discusion_background_color")
    var secondaryDiscusionBackgroundColor: String? = null

    @Json(name = "secondary_discusion_border_color")
    var secondaryDiscusionBorderColor: String? = null

    @Json(name = "secondary_discusion_title_color")
    var secondaryDiscusionTitleColor: String? = null

    @Json(name = "splash_background_color")
    var splashBackgroundColor: String? = null

    @Json(name = "splash_tint_color")
    var splashTintColor: String? = null

    @Json(name = "subtitle_list_color")
    var subtitleListColor: String? = null

    @Json(name = "tab_bar_background_color")
    var tabBarBackgroundColor: String? = null

    @Json(name = "tab_bar_tint_color")
    var tabBarTintColor: String? = null

    @Json(name = "tab_bar_unselected_tint_color")
    var tabBarUnselectedTintColor: String? = null

    @Json(name = "text_color")
    var textColor: String? = null

    @Json(name = "tint_color")
    var tintColor: String? = null

    @Json(name = "title_list_color")
    var titleListColor: String? = null

    @Json(name = "top_bar_color")
    var topBarColor: String? = null

    @Json(name = "widget_selected_color")
    var widgetSelectedColor: String? = null

    /**
     * Unlike the fields above, this one is non-null with a default, so an absent key yields
     * "000000", while an explicit JSON null fails parsing, since Moshi's generated adapters reject
     * null for non-nullable properties.
     */
    @Json(name = "dashboard_tile_image_color")
    var dashboardTileImageColor: String = "000000"

    /**
     * Follows the same rule as dashboardTileImageColor: absent key gives the default, JSON null
     * makes parsing fail.
     */
    @Json(name = "dashboard_tile_text_color")
    var dashboardTileTextColor: String = "000000"
}
