/*
 * Holds the app's settings as public, mutable, open fields, grouped by area, with the base
 * defaults written in place. ConfigManager makes a flavour subclass by reflection when one exists,
 * or else this class, so a subclass changes defaults by reassigning the fields. Other code reads
 * the fields directly. Only dashboardCustomWidget is computed, and it builds a new
 * DashboardWidgetV4 on every read.
 */
package cz.jalmevel.cityguide.config

import com.firebase.ui.auth.AuthUI
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.Dashboard
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.DashboardWidgetV4

/**
 * The app's build configuration. A flavour changes it in its own `<package>.config.Config` subclass (see ConfigManager).
 * The plain fields also serve as Firebase remote config defaults (BaseConfig.updateSync) and get overwritten by the fetched values.
 */
open class Config : BaseConfig() {

    // keys and urls
    var mapBoxApiKey: String = ""
    var preparatorUrl: String = "http://admin.example/editor/public/output/get_xml"
    /**
     * Empty by default, so no extra import urls are used unless a flavour or remote config sets
     * them.
     */
    var importDebugUrls: List<String> = listOf()
    var clientBaseUrl: String = "http://admin.example/api/"
    var smsRegisterBaseURL: String = "http://admin.example/sms/"
    var weatherAppId: String = ""
    var testCertificateUrl: String = "https://admin.example/"
    var addEventUrl: String = "http://admin.example/api/events/add"
    var defectClient: String = ""
    /**
     * Null by default: no auth string is set.
     */
    var rtspAuthStr: String? = null
    var departsProviderUrl: String = "www.pid.cz"
    /**
     * A drawable resource id, not a url.
     */
    var departsLogoRes: Int = R.drawable.icon_ropid

    // database and import
    var useAssetsForDb: Boolean = false
    /**
     * True by default; the name says a database migration may wipe the data.
     */
    var fallbackToDestructiveMigrationOfDB: Boolean = true
    var deleteDbBeforeImport: Boolean = false
    var useOnlyLocalRC: Boolean = false
    /**
     * 0 by default; the name is kept as it stands.
     */
    var googleContentRezise: Int = 0

    // onboarding, settings, profile
    var onBoardingPages: List<OnBoardingPage>? = listOf(
        OnBoardingPage("Vítejte", text = "Zprávy, akce, doprava a služby města na jednom místě."),
        OnBoardingPage("Oznámení", text = "Vyberte, o čem vám máme posílat zprávy.", type = OnBoardingPageType.NOTIFICATION),
        OnBoardingPage("Barevné zobrazení", text = "Zvolte, jak má aplikace vypadat.", type = OnBoardingPageType.COLORS)
    )
    /**
     * Each pair maps a settings category key to true or to a Notifications setup. Only
     * "notifikace_fb" carries one, built from a LocalizedNotification with an empty list, two ids,
     * three place names and a title.
     */
    var settingsCategories: SettingsCategories = SettingsCategories(listOf(
        "aplikace" to true,
        "notifikace_fb" to Notifications(localizedNotification = LocalizedNotification(listOf(), listOf(1, 7), listOf("Centrum", "Lesní čtvrť", "Zahrádky"), "Oznámení podle místa")),
        "promo" to true,
        "verze" to true,
        "cleandb" to true,
        "debug" to true,
        "ticketingProfi" to true
    ))
    /**
     * Maps an event category key to its Czech label, in display order.
     */
    var eventsCategories: Map<String, String> = mapOf("kultura" to "Kultura", "sport" to "Sport", "trhy" to "Trhy a jarmarky", "ostatni" to "Ostatní")
    var profileShowTypes: List<String>? = listOf("name", "email")
    /**
     * By default the only login type is the email link.
     */
    var firebaseLoginTypes: List<FirebaseAuthUtils.LoginTypes>? = listOf(FirebaseAuthUtils.LoginTypes.EMAIL_LINK)
    /**
     * No logo on the Firebase login screen by default.
     */
    var firebaseloginLogo: Int = AuthUI.NO_LOGO
    var useOnesginalAuth: Boolean = false
    var allowEditDashboard: Boolean = true
    var hasCards: Boolean = false

    // maps
    var mapboxStylesToSwitch: List<EtMapboxStyle> = listOf(EtMapboxStyle.street, EtMapboxStyle.satellite)
    var useOldMapComponent: Boolean = false
    var useLocationPicketStaticPin: Boolean = false
    var mapLandscapeEnabled: Boolean = false
    var showRationgOnDetail: Boolean = true
    /**
     * Both intervals are in milliseconds: 30_000 is 30 seconds.
     */
    var refreshTimeOfMHDDepartsMS: Long = 30_000L
    var refreshTimeOfMHDItemsMS: Long = 30_000L

    // toolbar, tabs, splash (toolbarType 1 = big toolbar, 3 = toolbar without image)
    var computeStatusBarColorDetail: Boolean = false
    var toolbarType: Int = 1
    var bigToolbarType: Int = 1
    var bigToolbarOnlyDashboard: Boolean = true
    var showToolbarLogo: Boolean = false
    var showToolbarDefaultColor: Boolean = false
    var showBottomTabBar: Boolean = true
    /**
     * Splash animation, NormalAnimation by default.
     */
    var splashLoadingAnimation: LoadingAnimation = LoadingAnimation.NormalAnimation
    var hideFilterImage: Boolean = false

    // dashboard tiles
    var dashboard: Dashboard = Dashboard()
    /**
     * Defaults are fractions (0.8 and 0.2), not whole numbers.
     */
    var bubbleXPercent: Float = 0.8f
    var bubbleYPercent: Float = 0.2f
    var tileBackgroundShadowSize: Int = 0
    /**
     * Null by default, so no tile background bitmap resource is set.
     */
    var tileBackgroundBitmapRes: Int? = null
    /**
     * A drawable resource id, the placeholder by default.
     */
    var tileBackgroundBitmapMaskShape: Int = R.drawable.placeholder
    var iconBackgroundIconUrl: String? = null

    /** The tile of TileType.CUSTOM: a new widget for each tile. */
    open val dashboardCustomWidget: BasicDashboardWidget
        get() = DashboardWidgetV4()
}
