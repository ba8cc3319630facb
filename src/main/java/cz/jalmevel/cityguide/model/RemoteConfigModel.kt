/*
 * Holds the remotely delivered app configuration: boolean feature switches, endpoint URLs and
 * nested settings objects, decoded by a generated Moshi adapter from snake_case keys. Every
 * property starts with a default, so a key missing from the JSON keeps that default, while an
 * explicit null for these non-null properties makes decoding fail.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Remote config model
 */
@JsonClass(generateAdapter = true)
class RemoteConfigModel {

    /**
     * Feature switches default to false, so a feature stays off unless the config enables it.
     */
    @Json(name = "has_beacons")
    var hasBeacons: Boolean = false

    @Json(name = "has_carousel_news")
    var hasCarouselNews: Boolean = false

    @Json(name = "has_favorites")
    var hasFavorites: Boolean = false

    @Json(name = "has_leave_app_dialog")
    var hasLeaveAppDialog: Boolean = false

    @Json(name = "has_scalable_font")
    var hasScalableFont: Boolean = false

    @Json(name = "has_tab_bar")
    var hasTabBar: Boolean = false

    @Json(name = "has_weather")
    var hasWeather: Boolean = false

    /**
     * Referenced in Kotlin as hacColorSwitch while the JSON key is has_color_switch.
     */
    @Json(name = "has_color_switch")
    var hacColorSwitch: Boolean = false

    @Json(name = "has_mpla")
    var hasMpla: Boolean = false

    @Json(name = "has_old_ticketing")
    var hasOldTicketing: Boolean = false

    @Json(name = "has_secret_login")
    var hasSecretLogin: Boolean = false

    /**
     * Empty-string defaults make an absent URL key yield an empty URL, not null.
     */
    @Json(name = "bus_positions_url")
    var busPositionsUrl: String = ""

    @Json(name = "default_absolute_base_url")
    var defaultAbsoluteBaseUrl: String = ""

    @Json(name = "departures_url")
    var departuresUrl: String = ""

    @Json(name = "mpla")
    var mpla: Mpla = Mpla("", "")

    @Json(name = "editor_base_url")
    var editorBaseUrl: String = ""

    /**
     * Type is inferred from the Eshop(false) default.
     */
    @Json(name = "eshop")
    var eshop = Eshop(false)

    @Json(name = "feelings")
    var feelings: Feelings = Feelings("", false, false)

    /**
     * The default location is 0.0, 0.0 unless general is supplied.
     */
    @Json(name = "general")
    var general: General = General("", DefLocation(0.0, 0.0), "")

    @Json(name = "old_surveys_url")
    var oldSurveysUrl: String = ""

    @Json(name = "promo_url")
    var promoUrl: String = ""

    @Json(name = "rating_base_url")
    var ratingBaseUrl: String = ""

    @Json(name = "reservation")
    var reservation: Reservation = Reservation("", true)

    @Json(name = "trafic_info_url")
    var traficInfoUrl: String = ""

    @Json(name = "parking_capacity_url")
    var parkingCapacityUrl: String = ""

    @Json(name = "ticketing")
    var ticketing: Ticketing = Ticketing(false, false, false, false, null)

    /**
     * Unlike the empty URL defaults, this one carries OldTicketing's own placeholder base URL.
     */
    @Json(name = "old_ticketing")
    var oldTicketing: OldTicketing = OldTicketing()

    @Json(name = "dynamic_link")
    var dynamicLink: DynamicLink = DynamicLink("", "", "", "")

    @Json(name = "nia")
    var nia = Nia()
}
