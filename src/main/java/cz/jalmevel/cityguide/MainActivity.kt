/*
 * Hosts the app in one activity: a splash layout shows while content is imported, then gives way
 * to the tabbed UI whose fragments NavigationController places in R.id.container. Incoming intents
 * go through handleNavigation, which picks a target and calls initApp. initApp fetches remote
 * config, may register the push token, then launches MainActivityRunImport, handing it
 * MainActivityInitAfterImport as the after-import step. Navigation started from the splash goes
 * through transformFromSplash, which waits for a finite Lottie animation to end before switching
 * theme and layout. Tab state lives in bottomTabFragments and selectedItemId, and two flags carry
 * deep-link progress across pause and resume.
 */
package cz.jalmevel.cityguide

import android.content.Context

import android.Manifest
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.util.StateSet
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieDrawable
import com.firebase.ui.auth.AuthUI
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.messaging.FirebaseMessaging

import cz.jalmevel.cityguide.config.LoadingAnimation
import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.config.getMinimalVersionCode
import cz.jalmevel.cityguide.config.newVersionTexts
import cz.jalmevel.cityguide.constant.RC_LOCATION
import cz.jalmevel.cityguide.constant.RC_LOCATION_GEONOTIF
import cz.jalmevel.cityguide.constant.RC_NOTIFICATION
import cz.jalmevel.cityguide.constant.RC_SIGN
import cz.jalmevel.cityguide.fragment.EshopFragment
import cz.jalmevel.cityguide.fragment.Survey2ListFragment
import cz.jalmevel.cityguide.fragment.TicketDetailFragment
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.NotificationUpdateReq
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.constant.BUNDLE_KEY_TITLE_TOOLBAR
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DeepLinkHandler
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.cityguide.utils.PushNotificationService
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_importer.data.PreparatorRepository
import cz.jalmevel.et_importer.data.typeconverterxml.LongConverter
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getPxToDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse

import java.net.HttpURLConnection
import java.text.DecimalFormat

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

import pl.gumyns.retrofit_progress.ProgressListener

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

/**
 * Notification ID for intent extracting
 */
val NOTIFICATION_ID = "NOTIFICATION_ID"

/**
 * Key for title string to decide if the back button should be displayed in toolbar
 */
val TOOLBAR_DONT_SHOW_BACK = "TOOLBAR_DONT_SHOW_BACK"

/**
 * Key to extract url from extras
 */
val DEEPLINK_ITEM_URL = "DEEPLINK_ITEM_URL"

/**
 * Data to extract item guid
 */
val DEEPLINK_ITEM_GUID = "DEEPLINK_ITEM_GUID"

/**
 * Key for item type, should be 7 for defects
 */
val DEEPLINK_ITEM_TYPE = "DEEPLINK_ITEM_TYPE"

/**
 * Key to extract ticket id
 */
val DEEPLINK_TICKET_ID = "DEEPLINK_TICKET_ID"

/**
 * Key to extract survey ID
 */
val DEEPLINK_SURVEY_ID = "DEEPLINK_SURVEY_ID"

/**
 * Key to extract shop item id
 */
val DEEPLINK_SHOP_ITEM_ID = "DEEPLINK_SHOP_ITEM_ID"

/**
 * Key to extract item title from intent
 */
val DEEPLINK_ITEM_TITLE = "DEEPLINK_ITEM_TITLE"

/**
 * Key to extract item body from intent
 */
val DEEPLINK_ITEM_BODY = "DEEPLINK_ITEM_BODY"

/**
 * Context of the running main activity
 */
val activityContext: Context?
    get() = MainActivity.instance

/**
 * Open so a subclass can replace navigator and initApp; implementing RationaleCallbacks lets
 * EasyPermissions report whether the user accepted or dismissed a permission rationale dialog.
 */
open class MainActivity : AppCompatActivity(), EasyPermissions.RationaleCallbacks {

    companion object {
        /**
         * Set at the start of every onCreate, so it points at the most recently created activity
         * and is what activityContext returns; being lateinit, reading it before the first
         * onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MainActivity
    }

    /**
     * Armed by the first back press at the root of the back stack and cleared five seconds later;
     * a second press while it is true leaves the activity.
     */
    var clickedOnce = false
    var cutoutInset = 0
    /**
     * True from the moment handleNavigation hands a VIEW deep link to DeepLinkHandler until its
     * callback delivers a guid.
     */
    var handleDeeplinkInProgress = false
    /**
     * Snapshot of handleDeeplinkInProgress taken in onPause, so onResume can start deep-link
     * handling again when the activity was paused mid-way.
     */
    var handleDeeplinkStillInProgressOnPause = false
    /**
     * When true, the next onResume shows the dashboard and clears it; MainActivityInitAfterImport
     * also clears it once routing is done.
     */
    var dbImpoted = false
    /**
     * Tab roots in menu order: entry i belongs to the menu item with id i + 1, and first holds the
     * section url, or an empty string when the section had none, which the navigator lambda
     * matches against.
     */
    val bottomTabFragments = mutableListOf<Pair<String, Fragment>>()
    /**
     * Menu item id of the current tab; saved under TAB_BAR_INDEX and re-applied whenever the tabs
     * are rebuilt.
     */
    var selectedItemId : Int? = null

    // navigation
    open val navigator = NavigationController(
            supportFragmentManager,
            R.id.container,
        {url ->
            if (bottomTabFragments.firstOrNull { it.first == url } != null) {
                // Resolves a url to an existing tab: when a tab was registered for it, its menu
                // item (index + 1) is selected, which fires the item-selected listener that shows
                // that tab, and true is returned; otherwise false. For example a url equal to
                // bottomTabFragments[2].first selects item 3.
                val index = bottomTabFragments.indexOfFirst { it.first == url }
                findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = index + 1
                true
            } else {
                false
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before any other setup so helpers that reach the activity through
        // activityContext work during the rest of onCreate.
        instance = this
        savedInstanceState?.let {
            // getInt falls back to 0 when the key is absent; 0 matches no menu item because tab
            // ids start at 1, so nothing gets preselected.
            selectedItemId = it.getInt("TAB_BAR_INDEX")
        }

        window.setContentView(R.layout.activity_main)

        println("XXXX onCreate")
        println("XXXX savedInstanceState ${savedInstanceState}")
        println("XXXX onCreate ${savedInstanceState?.containsKey("TAB_BAR_INDEX")}")


        // inset controls
        if (savedInstanceState != null && savedInstanceState.containsKey("TAB_BAR_INDEX")) { // activity destroyed
            // Recreated activity with a saved tab: the splash look is dropped right away by
            // applying the theme and a white background, and setupInsets, and with it
            // handleNavigation and the import, is not run.
            onActivityCreateSetTheme()
            coordinator?.setBackgroundColor(Color.WHITE)
        } else { // new activity
            // Fresh start: installs the inset listener, which also starts intent handling and
            // therefore the import.
            setupInsets()
        }

        // navigation
        prepareBottomNavigation()

        tintProgressBar()

        // font scalable text
        if (RC.hasScalableFont) textSplash.setTextSize(TypedValue.COMPLEX_UNIT_SP, getPxToDp(appContext.resources.getDimension(R.dimen.text_bigger)))

        // text color
        textSplash.setTextColor(appContext.getThemeColor(R.attr.splashsceenForeground))

        // ask for notifications
        requestNotificationPermission()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so switching debug or dev mode elsewhere is reflected when the
        // activity becomes visible again.
        handleDebugView()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // The activity keeps its original getIntent() value, so the new intent is passed
        // explicitly; afterwards the current tab fragment also receives it through onIntent.
        handleNavigation(intent)

        //propagate new intent to current tab
        navigator.lastFragment?.onIntent(intent)
    }

    private fun tintProgressBar() {
        // SRC_IN keeps the spinner's alpha shape and replaces its color with the splash foreground
        // color; nothing happens if the bar has no indeterminate drawable.
        progressBarSplash.indeterminateDrawable?.setColorFilter(
            appContext.getETColor(
                R.color.splashsceenForeground
            ), PorterDuff.Mode.SRC_IN
        )
    }


    override fun onResume() {
        super.onResume()

        // Re-evaluated on each resume, so a changed splash animation setting takes effect without
        // recreating the activity.
        prepareLoadingAnimation()

        println("XXXX onResume")

        // Same test handleNavigation uses: a VIEW action carrying a data URI.
        val isDeeplink = intent?.action == Intent.ACTION_VIEW && intent?.data != null
        // Only the first matching branch runs: an interrupted deep link is handled again, a
        // finished import shows the dashboard, and any non-deep-link intent clears the pending
        // flag; a deep-link intent that was not pending at pause matches no branch.
        when {
            (handleDeeplinkStillInProgressOnPause) && isDeeplink -> {
                // Restarts resolution of the same intent; the resulting guid opens through
                // initApp, which also runs the import.
                DeepLinkHandler.handleDeeplink(this, { initApp(it, null) }, intent)
                println("XXXX onResume handleDeeplink")

                handleDeeplinkStillInProgressOnPause = false
            }

            dbImpoted -> {
                dbImpoted = false
                initDashboard()
                println("XXXX onResume initDashboard")
            }

            !isDeeplink -> {
                handleDeeplinkStillInProgressOnPause = false

                println("XXXX onResume !isDeeplink")
            }
        }
    }

    override fun onPause() {
        // Recorded on every pause; onResume reads it and clears it once acted on.
        handleDeeplinkStillInProgressOnPause = handleDeeplinkInProgress
        super.onPause()
    }

    /**
     * Shows a marker when debug or dev mode is on; the icon is ic_debug_dev for both, ic_debug for
     * debug only and ic_dev otherwise, which in practice means dev only because the view is hidden
     * when neither is set.
     */
    fun handleDebugView () {
        val debugMode = DevPrefs.getDebugMode()
        val devMode = DevPrefs.getDevMode()

        debugImageView.visible(debugMode || devMode)

        if (debugMode && devMode) debugImageView.setImageResource(R.drawable.ic_debug_dev)
        else if (debugMode) debugImageView.setImageResource(R.drawable.ic_debug)
        else debugImageView.setImageResource(R.drawable.ic_dev)
    }

    private fun setupInsets() {
        // The status-bar top inset becomes the app bar's top margin and the navigation-bar bottom
        // inset becomes bottom padding of the bottom navigation, so neither is drawn under system
        // bars; the insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(coordinator) { v, insets ->

            val innerPadding = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val inset = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

            val lp = appBar.layoutParams as CoordinatorLayout.LayoutParams
            lp.topMargin = innerPadding.top

            appBar.layoutParams = lp

            container.setPadding(0, 0, 0, 0)
            bottom_navigation.setPadding(0, 0, 0, inset.bottom)

            println("XXXX inset$insets")

            insets
        }

        // Intent handling starts here, so it runs only on the fresh onCreate path, not when the
        // activity is recreated with a saved tab index.
        handleNavigation()

    }

    fun handleBottomNavigation(handle: Boolean) {
        // No-op when the showBottomTabBar setting is off, so the bar is never revealed in that
        // configuration.
        if (!C.showBottomTabBar) return

        bottom_navigation.visible(handle)
    }

    private fun stateListTab(iconUrl: String?): StateListDrawable {
        val states = StateListDrawable()
        val selectedIcon = Icon(iconUrl ?: "assets://default").apply {
            state = IconStateType.ACTIVE
        }.getDrawable()
        states.addState(intArrayOf(android.R.attr.state_selected), selectedIcon)
        states.addState(StateSet.WILD_CARD, Icon(iconUrl).getDrawable())
        return states
    }

    private fun prepareBottomNavigation() {

        if (!C.showBottomTabBar) return

        // Scoped to this activity, so every call gets the same CityguideViewModel; each emission
        // of sectionsTabbar rebuilds the tabs from scratch.
        val sectionsViewModel = ViewModelProvider(this).get(CityguideViewModel::class.java)
        sectionsViewModel.sectionsTabbar.observe(this) { sections ->

            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )
            // Index-aligned with states: unchecked items use navigationBarNonSelected, checked
            // ones navigationBarSelected; icons and labels share the same list.
            val colors = intArrayOf(
                this.getThemeColor(R.attr.navigationBarNonSelected),
                this.getThemeColor(R.attr.navigationBarSelected)
            )
            val colorStateList = ColorStateList(states, colors)
            bottom_navigation.itemIconTintList = colorStateList
            bottom_navigation.itemTextColor = colorStateList

            // Cleared together so a repeated emission does not append duplicate tabs and list
            // indexes stay aligned with menu ids.
            bottomTabFragments.clear()
            bottom_navigation.menu.clear()
            sections.forEachIndexed { i, section ->
                val position = i + 1
                // Sections for which SchemeHandler returns no fragment get neither a menu item nor
                // an entry in bottomTabFragments.
                val bottomTabFragment = SchemeHandler.getSectionFragment(section)

                bottomTabFragment?.let { frag ->

                    frag.arguments = (frag.arguments ?: Bundle()).apply {
                        // Merged into any existing arguments so tab roots hide the toolbar back
                        // arrow without losing the fragment's own arguments.
                        putBoolean(TOOLBAR_DONT_SHOW_BACK, true)
                    }

                    bottomTabFragments.add(Pair(section.url ?: "", frag))

                    // A NEW_BADGE control marks the tab with a badge; its background is recolored
                    // only when colorFromRGB yields a color.
                    section.controls.find { it.type == ControlType.NEW_BADGE.value }?.let {
                        val badge: BadgeDrawable = bottom_navigation.getOrCreateBadge(position)
                        ColorsUtils.colorFromRGB(RC_UI.colors.badgeNewBackgroundColor!!)?.let { color ->
                            badge.setBackgroundColor(color)
                        }
                    }

                    bottom_navigation.menu.apply {
                        // The item id equals position, which the item-selected listener turns back
                        // into a list index by subtracting one.
                        val menuItem = add(Menu.NONE, position, Menu.NONE, section.title)
                        menuItem.setIcon(stateListTab(section.iconUrl))
                    }
                }
            }

            // Listener detached first so restoring the saved selection does not trigger
            // navigateToTabFragment.
            bottom_navigation.setOnItemSelectedListener(null)
            selectedItemId?.let {
                bottom_navigation.selectedItemId = it
            }

            // Records the selection the view reports after restoring, so it can be saved even if
            // the user never taps a tab.
            selectedItemId = bottom_navigation.selectedItemId

            // Returning true lets the view mark the item selected; an id whose index is past the
            // end of bottomTabFragments returns false and the selection is refused.
            bottom_navigation.setOnItemSelectedListener {
                selectedItemId = it.itemId
                val position = it.itemId - 1

                if (bottomTabFragments.size > position) {
                    this@MainActivity.navigator.navigateToTabFragment(bottomTabFragments[position].second)
                    true

                } else {
                    false
                }
            }
        }
    }

    override fun onBackPressed() {
        // At the root, the first press only shows a toast and arms clickedOnce; a GlobalScope
        // coroutine disarms it after 5000 ms, so leaving needs a second press within that window.
        if (supportFragmentManager.backStackEntryCount == 0 && !clickedOnce) {
            clickedOnce = true
            toast(appContext.getString(R.string.press_again_to_leave))
            GlobalScope.launch {
                delay(5000)
                clickedOnce = false
            }
        } else {
            // A current fragment whose onBackPressed returns false consumes the press; with no
            // fragment or a true result the default back handling runs.
            if (navigator.lastFragment != null && !navigator.lastFragment!!.onBackPressed()) return
            super.onBackPressed()
        }
    }

    /**
     * Routes one intent, preferring forceIntent over the activity's own and returning when neither
     * exists; it tries a page.link URI with handleid, then an email sign-in link, then the extras
     * and deep-link cases below.
     */
    private fun handleNavigation(forceIntent: Intent? = null) {
        println("XXXX handleNavigation")
        val intent = forceIntent ?: this.intent ?: return

        intent.extras?.keySet()?.toList()?.forEach {
            println("XXXX $it")
        }

        /**
         * DYNAMIC LINKS
         */

        intent.data?.takeIf { it.toString().contains("page.link") }
            ?.let {
                // URIs containing both page.link and handleid end handling here: handleid is read
                // from the nested link parameter and from the URI itself, each value found goes to
                // initAppFromMplaLink, and the method returns either way. A page.link URI without
                // handleid falls through to the checks below.
                if (intent.data?.toString()?.contains("handleid") == true) {
                    intent.data?.let { data ->
                        intent.data
                            ?.getQueryParameter("link")
                            ?.let { Uri.parse(it) }
                            ?.getQueryParameter("handleid")
                            ?.let { initAppFromMplaLink(it) }
                        data.getQueryParameter("handleid")?.let {
                            initAppFromMplaLink(it)
                            return
                        }
                    }
                    return
                }
            }

        // Email-link sign-in: the URI is handed to FirebaseUI as the email link, and the result
        // comes back in onActivityResult under RC_SIGN; no import is started from this branch.
        if (AuthUI.canHandleIntent(intent)) {
            intent.data ?: return
            intent.data?.let {
                val email = it.toString()
                email?.let {

                    startActivityForResult(
                        // Passwordless login section
                        AuthUI.getInstance().createSignInIntentBuilder()
                            .setEmailLink(email)
                            .setTheme(R.style.firebaseUILightTheme)
                            .setAvailableProviders(FirebaseAuthUtils.getAvailableProviders())
                            .build(),
                        RC_SIGN
                    )
                }
            }
        } else {

            // Opens from a notification are counted as an analytics event carrying the
            // notification id.
            intent.getStringExtra(NOTIFICATION_ID)?.let {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(appContext)
                firebaseAnalytics.logEvent("ETERNAL_NOTIFICATION_OPEN") {
                    param("notification_id", it)
                }
            }

            // Defaults mark absent extras: guid 0 fails the guid > 0 test, and item type -1 is
            // neither null nor the defect type.
            val intentGuid: Long = intent.getLongExtra(DEEPLINK_ITEM_GUID, 0)
            val intentUrl: String? = intent.getStringExtra(DEEPLINK_ITEM_URL)
            val intentItemType: Int? = intent.getIntExtra(DEEPLINK_ITEM_TYPE, -1)
            val notificationTitle: String? = intent.getStringExtra(DEEPLINK_ITEM_TITLE)
            val notificationBody: String? = intent.getStringExtra(DEEPLINK_ITEM_BODY)
            val ticketId: String? = intent.getStringExtra(DEEPLINK_TICKET_ID)
            val surveyId: String? = intent.getStringExtra(DEEPLINK_SURVEY_ID)
            val shopItemId: String? = intent.getStringExtra(DEEPLINK_SHOP_ITEM_ID)

            val isDeeplink = intent.action == Intent.ACTION_VIEW && intent.data != null
            // First match wins in this order: item guid, url, ticket, survey, shop item,
            // title-only notification, VIEW deep link, plain start. An intent carrying guid 12 and
            // a ticket id opens item 12 only.
            when {
                intentGuid > 0 -> // notification - go detail
                    initApp(intentGuid, null, itemType = intentItemType)

                !intentUrl.isNullOrBlank() -> { // url
                    initApp(null, url = intentUrl)
                }

                ticketId != null -> {
                    initApp(null, null, ticketId = ticketId)
                }

                surveyId != null -> {
                    initApp(null, null, surveyId = surveyId)
                }

                shopItemId != null -> {
                    initApp(null, null, shopId = shopItemId, title = notificationTitle)
                }

                //hybridni pristup, kdy data jsou v payloadu notifikace, ale je tam i title, podle ktereho lze detail dogenerovat v aplikaci
                notificationTitle != null -> {
                    // The item is built locally from title and body, a missing body becoming an
                    // empty string; this path does not call initApp, so no import runs.
                    initAppFromNotification(notificationTitle, notificationBody ?: "")
                }

                isDeeplink -> { // deep link
                    // Set before the handler starts so onPause can see that resolution is under
                    // way; the callback clears it before opening the guid.
                    handleDeeplinkInProgress = true
                    DeepLinkHandler.handleDeeplink(this,
                        { guid ->
                            handleDeeplinkInProgress = false
                            initApp(guid, null)
                        },
                        intent
                    )
                }
                else -> {
                    // A plain launch still goes through initApp so remote config and the import
                    // run.
                    initApp(null, null)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RC_SIGN result, successful or not, leaves the splash and opens the dashboard with
        // the not-verified profile screen on top.
        if (RC_SIGN == requestCode) {
            transformFromSplash {
                navigator.navigateToDashboard()
                navigator.navigateToProfileNotVerified()
            }
        }
    }

    /**
     * Stores the handle id in preferences first; then, once off the splash, makes sure the
     * dashboard exists and passes the id to an existing profile fragment's cardCreated, or without
     * such a fragment opens the profile screen that loads the card. This path does not call
     * initApp.
     */
    private fun initAppFromMplaLink(handleId: String) {
        CityguidePrefs.mplaHandleId = handleId
        transformFromSplash {
            if (!navigator.isDashboardAdded) {
                initDashboard()
            }
            navigator.geProfileFragment()?.let {
                CityguidePrefs.mplaHandleId?.let { handleId ->
                    it.cardCreated(handleId)
                }
            }
            ?: run {
                navigator.navigateToProfileNotVerifiedLoadMplaCard()
            }
        }
    }

    private fun initAppFromNotification(t: String, msg: String) {
        // An in-memory item with guid -1 is built from the notification title and text instead of
        // being loaded from the database.
        val item = ItemFull().apply {
            guid = -1
            title = t
            text = msg
        }
        transformFromSplash {
            if (!navigator.isDashboardAdded) {
                navigator.navigateToDashboard()
            }
            // The detail is posted 50 ms after the dashboard navigation was requested, through a
            // Handler on the calling thread's looper.
            Handler().postDelayed({
                navigator.navigateToDetail(item)
            }, 50)
        }
    }

    /**
     * Remote config is fetched on an IO coroutine; a build below the required minimum shows the
     * update dialog and skips the import, otherwise the push token is made available before the
     * import starts. import and initAfterImport are lambdas, so nothing launches until they are
     * invoked, and each invocation launches a new Main coroutine.
     */
    protected open fun initApp(
        guid: Long?,
        url: String?,
        itemType: Int? = null,
        ticketId: String? = null,
        surveyId: String? = null,
        shopId: String? = null,
        title: String? = null
    ) {
        println("XXXX initApp 1")

        val importer = CityguidePreparatorRepository()
        // Only in dev or debug builds; the observer is registered before the import can emit the
        // content url.
        showSourceUrl(importer)

        //next init after import
        println("XXXX initAfterImport 1")
        val initAfterImport = {
            GlobalScope.launch(
                Dispatchers.Main,
                block = MainActivityInitAfterImport(
                    this@MainActivity,
                    guid,
                    itemType,
                    ticketId,
                    surveyId,
                    shopId,
                    title,
                    url
                )
            )
        }

        //start import
        println("XXXX import 1")
        val import = {
            GlobalScope.launch(
                Dispatchers.Main,
                block = MainActivityRunImport(
                    importer,
                    this@MainActivity,
                    this@MainActivity,
                    initAfterImport
                )
            )
        }

        //call remote config
        GlobalScope.launch(Dispatchers.IO) {
            println("XXXX fetchAndActivate 1")
            // A failed fetch is caught, and parseConfig still runs on whatever config is already
            // active.
            try {
                RemoteConfig.config.fetchAndActivate().await()
                C.updateSync()
            } catch (e: Exception) {
                println(e.stackTrace)
            }
            println("XXXX fetchAndActivate 2")
            RemoteConfig.parseConfig()

            println("XXXXX minimalversion code ${RemoteConfig.getMinimalVersionCode()}")
            println("XXXXX versionCode ${Platform.getAppVersionCode()}")
            // Example: minimal version 120 against installed 118 shows the update dialog on the UI
            // thread and goes straight to initAfterImport without importing.
            if (RemoteConfig.getMinimalVersionCode() > Platform.getAppVersionCode()) {
                val texts = RemoteConfig.newVersionTexts()

                this@MainActivity.runOnUiThread {
                    PreparatorRepository.showUpdateDialog(this@MainActivity, texts.title, texts.text)
                }

                initAfterImport()
            } else {
                println("XXXXX fetchAndActivate minimalversion code ${RemoteConfig.getMinimalVersionCode()}")
                // A stored token means registration happened earlier, so the import starts at
                // once; otherwise the token is requested first.
                CityguidePrefs.getInstanceIdToken()?.let {
                    import()
                } ?: run {
                    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                        println("XXXX import 1")
                        if (!task.isSuccessful) {
                            // A failed token request still starts the import once the task has
                            // completed.
                            if (task.isComplete) import()
                        } else {
                            val idToken = task.result
                            PushNotificationService.setIdToken(idToken)
                            val syncIdToken = CityguidePrefs.syncInstanceIdToken
                            GlobalScope.launch(Dispatchers.IO) {
                                try {
                                    // Sends the new token together with the previously synced one
                                    // and the instance name, executed synchronously on the IO
                                    // coroutine; a returned device id is stored as eIdToken.
                                    val req = CityguideClient.notificationInstance.updateToken(
                                        NotificationUpdateReq(
                                            idToken ?: "",
                                            syncIdToken,
                                            CityguidePrefs.instanceName
                                        )
                                    )
                                    val response = req.execute()
                                    response.body()?.notifResponseBody?.deviceInfo?.id?.let {
                                        CityguidePrefs.eIdToken = it
                                    }

                                    // Marked as synced only when execute did not throw; any
                                    // exception is swallowed and the import below runs regardless.
                                    CityguidePrefs.syncInstanceIdToken = idToken

                                } catch (t: Exception) {
                                }

                                import()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Progress reporting exists only in dev or debug builds; otherwise null goes to the importer.
     * Example: 1536 of 3072 bytes shows 50% (1.5 KB/3 KB), and the text change is posted to the UI
     * thread.
     */
    fun getImporterProgressListener() =
        if (DevPrefs.isDevOrDebug()) {
                ProgressListener { updated, contentLength ->
                val percentage = (updated.toDouble() / contentLength * 100).toInt()
                val localPercentage = "$percentage% (${getFileSize(updated)}/${getFileSize(contentLength)})"
                runOnUiThread {
                    textSplash.text = "${appContext.getString(R.string.splash_updating)} $localPercentage"
                }
            }
        } else null

    fun handleXmlError(code: Int?, msg: String?) {
        // Blank messages are ignored. In dev or debug builds any code except 404 shows a dialog
        // with the value LongConverter converted last plus the message; otherwise, a 404 in dev
        // included, both are only logged through Timber.
        if (msg.isNullOrBlank()) return
        if (DevPrefs.isDevOrDebug() && code != HttpURLConnection.HTTP_NOT_FOUND) {
            AlertDialog.Builder(this)
                .setTitle(appContext.getString(R.string.xml_error))
                .setPositiveButton(appContext.getString(R.string.ok)) { p0, p1 ->  }
                .setMessage("${LongConverter.getLastConverted()}\n${msg}")
                .create()
                .show()
        } else {
            Timber.i(LongConverter.getLastConverted())
            Timber.e(msg)
        }
    }

    private fun showSourceUrl(importer: CityguidePreparatorRepository) {
        if (DevPrefs.isDevOrDebug()) {
            // Shows the first url emitted, falling back to importer.defaultUrl when it is null or
            // blank; the view update is posted to the UI thread.
            importer.updateContentUrlLiveData.observeOnce {
                val url = if (it.isNullOrBlank()) {
                    importer.defaultUrl
                } else {
                    it
                }

                runOnUiThread {
                    textSplashDebug.visible(true)
                    textSplashDebug.text = url
                }
            }
        }
    }


    /**
     * Scales by powers of 1024, digitGroups being the floor of log base 1024 of size. Example:
     * 1536 gives 1.06, so group 1, and 1536 / 1024 = 1.5 yields 1.5 KB; the pattern keeps at most
     * one decimal and groups thousands. Zero or negative sizes give 0.
     */
    fun getFileSize(size: Long): String {

        if (size <= 0) return "0"

        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    /**
     * Leaves the splash for the tutorial and records that it was shown, so
     * MainActivityInitAfterImport routes to the dashboard next time.
     */
    internal fun initTutorial() {
        transformFromSplash {
            navigator.navigateToTutorial()
            CityguidePrefs.setTutorialShown()
        }
    }

    fun initDashboard() {
        // Asks for location first when the hasBeacons setting is on; the dashboard is shown after
        // the splash whatever the answer.
        if(RC.hasBeacons) {
            requestLocationPermissionForBeacons()
        }

        transformFromSplash {
            navigator.navigateToDashboard()
        }
    }

    /**
     * The Lottie view is visible only for a LottieAnimation. A finite one plays once (repeatCount
     * 0) with the progress bar beside it, an infinite one loops and hides the bar, and any other
     * animation shows just the progress bar.
     */
    fun prepareLoadingAnimation () {
        val animation = C.splashLoadingAnimation
        lottieProgressBar.visible(animation is LoadingAnimation.LottieAnimation)

        if (animation is LoadingAnimation.LottieAnimation) {
            val isInfinitive = animation.isInfinitive

            progressBarSplash.visible(!isInfinitive)

            lottieProgressBar.repeatCount =
                if (isInfinitive) LottieDrawable.INFINITE else 0

        } else {
            progressBarSplash.visible(true)
        }
    }

    /**
     * Runs doAfter, then the layout switch (theme, hidden progress layout, rebuilt tabs, white
     * background). For a finite Lottie animation that has not reached progress 1, both are
     * deferred to the animation's end through a new listener added on each call; otherwise they
     * run at once.
     */
    fun transformFromSplash(doAfter: () -> Unit) {
        val changeLayoutAfter: () -> Unit =  {
            onActivityCreateSetTheme()
            progressLayout?.visible(false)
            prepareBottomNavigation()
            coordinator?.setBackgroundColor(Color.WHITE)
        }

        val animation = C.splashLoadingAnimation
        if (animation is LoadingAnimation.LottieAnimation && !animation.isInfinitive) {
            if (lottieProgressBar.progress == 1f) {
                doAfter()
                changeLayoutAfter()
            } else {
                //animation
                lottieProgressBar.addAnimatorListener(MainActivitySplashAnimationEndListener(doAfter, changeLayoutAfter))
            }

        } else {
            doAfter()
            changeLayoutAfter()
        }
    }

    /**
     * Plain small toolbar: the showToolbarDefaultColor setting overrides backgroundColor, the
     * title always uses the theme's default text color, and the collapsing layout gets
     * wrap-content height and no scroll flags, then collapses without animation so only the
     * toolbar shows.
     */
    fun showToolbar(backgroundColor : Int = appContext.getThemeColor(R.attr.toolbarDefaultBackgroundColor), title: String = "", showBack: Boolean = false, textColor: Int = appContext.getThemeColor(R.attr.toolbarDefaultTextColor), disableCollapse: Boolean = true, imageRes: Int? = null) {
        toolbar.visible(true)
        setSupportActionBar(toolbar)

        if(C.showToolbarDefaultColor) toolbar?.setBackgroundColor(appContext.getThemeColor(R.attr.toolbarDefaultBackgroundColor))
        else toolbar?.setBackgroundColor(backgroundColor)

        toolbar?.title = title
        toolbar?.setTitleTextColor(appContext.getThemeColor(R.attr.toolbarDefaultTextColor))
        if(imageRes != null) toolbarImage.setImageResource(imageRes)
        toolbarImage.visible(imageRes != null)
        toolbar.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        toolbarImageView.visible(false)
        collapsingToolbarLayout.visible(true)
        val lp = collapsingToolbarLayout?.layoutParams as? AppBarLayout.LayoutParams
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        (collapsingToolbarLayout?.layoutParams as? AppBarLayout.LayoutParams)?.scrollFlags = 0

        collapsingToolbarLayout.isTitleEnabled = false
        appBar.setExpanded(false, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // TAB_BAR_INDEX is written only when a tab was recorded; onCreate treats its presence as a
        // recreated activity and skips the splash start.
        outState.putInt("scrollRange", scrollRange)
        outState.putString(BUNDLE_KEY_TITLE_TOOLBAR, titleAppBar)
        selectedItemId?.let {
            outState.putInt("TAB_BAR_INDEX", it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState.let {
            // Restored with -1 and empty defaults, matching the fields' initial values.
            scrollRange = it.getInt("scrollRange", -1)
            titleAppBar = it.getString(BUNDLE_KEY_TITLE_TOOLBAR, "")
        }
    }

    /**
     * Total scroll range of the app bar, refreshed by the offset listener; -1 until measured.
     */
    var scrollRange = -1
    /**
     * Title shown when the big toolbar is collapsed; saved across recreation.
     */
    var titleAppBar = ""
    /**
     * Whether the collapsed title is currently shown, so the expanded branch of the offset
     * listener runs once per collapse instead of on every offset change.
     */
    var isShow = true
    /**
     * True until the first showBigToolbar call with an expanded title, which adds the single
     * offset listener.
     */
    var first = true

    /**
     * Configures the collapsing app bar and returns it for further changes. The large image sits
     * actionBarSize plus bigImageTopMargin below the top; bigToolbarType 2 centers it with 16 dp
     * margins, other types align it to the start, and the toolbar itself shows only for type 1.
     * The defaults give a 200 dp tall bar.
     */
    @Suppress("DEPRECATION")
    fun showBigToolbar(backgroundColor : Int = appContext.getThemeColor(R.attr.bigtoolbarDefaultBackgroundColor), title: String = "", showBack: Boolean = false, heightPx : Int = getDp(200), imageRes: Int? = null, textColor: Int = appContext.getThemeColor(R.attr.bigtoolbarDefaultTextColor), showExpandedTitle: Boolean = false, smallToolbarImageRes: Int? = null, bigImageTopMargin: Int = 0): CollapsingToolbarLayout {
        // A blank title falls back to app_name.
        titleAppBar = if (title.isBlank()) this.getString(R.string.app_name) else title
        toolbarImage.visible(smallToolbarImageRes != null)

        //spočítat správný margin
        val typedValue = TypedValue()
        // When actionBarSize cannot be resolved, the image keeps its previous margins and scale
        // type.
        if (activityContext!!.theme.resolveAttribute(
                android.R.attr.actionBarSize,
                typedValue,
                true
            )
        ) {
            val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                resources.displayMetrics
            )

            val params = toolbarImageView.layoutParams as CollapsingToolbarLayout.LayoutParams
            params.topMargin = (actionBarHeight + bigImageTopMargin)

            if (C.bigToolbarType == 2) {
                params.setMargins(getDp(16), getDp(16), getDp(16), getDp(16))
                params.gravity = Gravity.CENTER
                toolbarImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                toolbarImageView.scaleType = ImageView.ScaleType.FIT_START
            }

            toolbarImageView.layoutParams = params
        }

        toolbar.visible(C.bigToolbarType == 1)

        //správně nastavit animaci titulku
        if (C.toolbarType != 3) {
            // The offset listener is added only on the first call that asks for an expanded title;
            // later calls reuse it, and smallToolbarImageRes is applied only on that call.
            if (first && showExpandedTitle) {
                appBar?.addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener {
                    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                        scrollRange = appBarLayout?.totalScrollRange ?: 0
                        collapsingToolbarLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        // Fully collapsed when the offset equals minus the range, e.g. range 400
                        // and offset -400: the title appears and the small image hides. Leaving
                        // that state sets a single-space title and shows the small image, once per
                        // change, guarded by isShow.
                        if (scrollRange + verticalOffset == 0) {

                            collapsingToolbarLayout.title = if (titleAppBar.isBlank()) this@MainActivity.getString(R.string.app_name) else titleAppBar
                            collapsingToolbarLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                            toolbarImage.visible(false)
                            isShow = true
                        } else if (isShow) {
                            collapsingToolbarLayout.title = " "
                            collapsingToolbarLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                            isShow = false
                            toolbarImage.visible(true)
                        }
                    }
                })
                first = false

                smallToolbarImageRes?.let {
                    toolbarImage.setImageResource(it)
                }
            }

        } else {
            // toolbarType 3 uses a fixed title with no offset listener.
            collapsingToolbarLayout.title = titleAppBar
        }

        collapsingToolbarLayout.isTitleEnabled = showExpandedTitle


        setSupportActionBar(toolbar)


        if(C.showToolbarDefaultColor) toolbar?.setBackgroundColor(appContext.getThemeColor(R.attr.toolbarDefaultBackgroundColor))
        else toolbar?.setBackgroundColor(backgroundColor)

        toolbar?.title = titleAppBar
        toolbar?.setTitleTextColor(textColor)

        val lp = collapsingToolbarLayout?.layoutParams as? AppBarLayout.LayoutParams

        // Scrolls with the content and stops at the collapsed toolbar height instead of leaving
        // the screen.
        lp?.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED

        // Both up-arrow flags follow showBack; supportActionBar exists because setSupportActionBar
        // ran just before.
        supportActionBar!!.setDisplayHomeAsUpEnabled(showBack)
        supportActionBar!!.setDisplayShowHomeEnabled(showBack)

        toolbarImageView.visible(imageRes != null)

        imageRes?.let {
            // In black-and-white style the image is tinted with bigtoolbarMenuItemTint; otherwise
            // it is used as is.
            if (CityguidePrefs.useBWStyle) {
                toolbarImageView.setImageDrawable(
                    appContext.getETDrawable(
                        it,
                        appContext.getThemeColor(R.attr.bigtoolbarMenuItemTint)
                    )
                )
            } else {
                toolbarImageView.setImageResource(it)
            }
        }

        if (showExpandedTitle) collapsingToolbarLayout.setExpandedTitleColor(textColor)
        else {
            // A transparent expanded title keeps the expanded area free of text when
            // showExpandedTitle is off.
            collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT)

        }
        collapsingToolbarLayout?.visible(true)

        collapsingToolbarLayout.expandedTitleGravity = Gravity.LEFT
        // toolbarType 3 gets an extra 20 dp top margin for the expanded title.
        if (C.toolbarType != 3) {
            collapsingToolbarLayout.setExpandedTitleMargin(getDp(18), 0, getDp(16), 0)
        } else {
            collapsingToolbarLayout.setExpandedTitleMargin(getDp(16), getDp(20), getDp(16), 0)
        }
        collapsingToolbarLayout.setCollapsedTitleTextColor(textColor)
        collapsingToolbarLayout.setBackgroundColor(backgroundColor)
        collapsingToolbarLayout.layoutParams.height = heightPx

        // The toolbar itself is fixed at 56 dp while the collapsing layout takes heightPx.
        toolbar.layoutParams.height = getDp(56)

        return collapsingToolbarLayout
    }

    fun visibleProgressBar (visible: Boolean) {
        progressLayout?.visible(visible)
    }

    fun hideToolbar() {
        setSupportActionBar(null)
        collapsingToolbarLayout?.visible(false)
    }

    /**
     * With hide, content is laid out behind the status bar; without it, only the stable layout
     * flag stays.
     */
    fun hideStatusBar(hide: Boolean) {
        if (hide) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * The up arrow goes through onBackPressed, so fragment interception and the double-press rule
     * apply to it as well.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwarding also lets EasyPermissions re-invoke the method annotated with the matching
        // request code once every requested permission is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Re-invoked by EasyPermissions after RC_LOCATION is granted, and then does nothing because
     * the permission is present.
     */
    @AfterPermissionGranted(RC_LOCATION)
    fun requestLocationPermissionForBeacons() {
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.location_rationale),
                    RC_LOCATION, *perms)
        }
    }

    /**
     * Below API 33 the list stays empty and hasPermissions reports true, so nothing is asked; on
     * 33 and later POST_NOTIFICATIONS is requested unless the user once dismissed the rationale.
     */
    @AfterPermissionGranted(RC_NOTIFICATION)
    fun requestNotificationPermission() {
        // Android < 13
        var perms = arrayOf<String>()
        if (Build.VERSION.SDK_INT >= 33) {
            perms = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        }

        if (!EasyPermissions.hasPermissions(this, *perms) && !CityguidePrefs.getRationaleDialogCanceled()) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.notification_rationale),
                RC_NOTIFICATION, *perms)
        }
    }

    override fun onRationaleDenied(requestCode: Int) {
        // Dismissing the notification rationale is remembered, which stops
        // requestNotificationPermission from asking again.
        if (requestCode == RC_NOTIFICATION) {
            CityguidePrefs.setRationaleDialogCanceled()
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {

    }

    /**
     * Blocks the calling thread until the IO work finishes; the same method is re-invoked after
     * RC_LOCATION_GEONOTIF is granted.
     */
    @AfterPermissionGranted(RC_LOCATION_GEONOTIF)
    fun requestLocationPermissionForGeofencing() {
        runBlocking {
            withContext(Dispatchers.IO, MainActivityPlanGeofencingOrAskPermission(this@MainActivity))
        }
    }

    // navigation
    fun navigateToDetail(guid: Long? = null, url: String? = null) {
        // Deferred until the splash is gone; MainActivityOpenDetail returns without navigating
        // when both guid and url are null.
        transformFromSplash(MainActivityOpenDetail(guid, url, this))
    }

    fun navigateToSection(sec: SectionBrief) {
        transformFromSplash(MainActivityOpenSection(sec, this))
    }

    internal fun navigateToDefect(guid: Long) {
        // Only with an instance id taken from the token: the defect list for that user is loaded,
        // and every response observed is turned into a defect screen after the splash.
        CityguidePrefs.instanceIdFromToken?.let {instanceId ->
            CityguideClient.instance.import(RC.oldTicketing.listUrl() + "?userId=$instanceId").observe(this) { response ->
                transformFromSplash(MainActivityOpenLoadedDefect(response, guid, this))
            }
        }
    }

    internal fun navigateToTicket(guid: String) {
        // Ticket, survey and shop screens are pushed directly, without waiting for the splash
        // transition.
        navigator.navigate(TicketDetailFragment.newInstance(guid))
    }

    internal fun navigateToSurvey(guid: String?) {
        navigator.navigate(Survey2ListFragment.newInstance(guid))
    }

    internal fun navigateToShop(guid: String?, title: String?) {
        // The shop screen is created from the title alone, an empty string when it is null.
        navigator.navigate(EshopFragment.newInstance(title ?: ""))
    }

    /**
     * Hides both system bars and lays content out behind them; with plain IMMERSIVE a swipe brings
     * the bars back and they stay.
     */
    fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    /**
     * Bars become visible again but content is still laid out behind them, so the layout does not
     * jump when toggling with hideSystemUI.
     */
    fun showSystemUI() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    internal fun handlePromo() {
        // No-op without a promo url. The push token serves as the user id; a completed but failed
        // token request only shows the progress layout.
        if (RC.promoUrl.isBlank()) return

        val task = FirebaseMessaging.getInstance().token
        task?.let {
            task.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    if (task.isComplete) {
                        progressLayout?.visible(true)
                    }
                } else {
                    val userId = task.result as String
                    handlePromoWithUserId(userId)
                }
            }
        }
    }

    private fun handlePromoWithUserId(userId: String) {
        // Only a success response is acted on, saving and showing the promo in a GlobalScope
        // coroutine; every other response is ignored.
        CityguideClient.instance.import(RC.promoUrl + "?id=$userId").observe(this) { response ->
            println("XXXX handlePromo resp $response")

            when (response) {
                is ApiSuccessResponse -> {
                    GlobalScope.launch(block = MainActivitySaveAndShowPromo(response, this@MainActivity))
                }
                else -> {}
            }
        }
    }

    fun onActivityCreateSetTheme() {
        // The theme is set on both the application context and the activity so attributes resolved
        // through appContext, as many helpers here do, match the activity; the status bar then
        // takes colorPrimaryDark from that theme.
        if (CityguidePrefs.useBWStyle) {
            appContext.setTheme(R.style.AppThemeBlackAndWhite)
            setTheme(R.style.AppThemeBlackAndWhite)
        } else {
            appContext.setTheme(R.style.AppTheme)
            setTheme(R.style.AppTheme)
        }

        window.statusBarColor = appContext.getThemeColor(R.attr.colorPrimaryDark)
    }

    fun restartApp() {
        // Relaunches the launcher intent in a cleared new task, then ends the process so all state
        // is rebuilt from scratch.
        baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)!!.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(this)
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }
    }
}
