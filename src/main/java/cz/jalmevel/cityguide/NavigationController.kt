/*
 * Moves the app between screens by swapping fragments in one container, using the FragmentManager
 * and containerId handed to FragmentNavigator. Links go through navigate(SectionBrief?): the URL
 * is first offered to customHandle, then parsed by SchemeHandler, and a URL that cannot be parsed
 * opens outside the app in a browser tab or behind a leave-app dialog. A parsed link either
 * triggers special handling or becomes a section fragment. Most single-screen methods do nothing
 * when the container already shows that fragment class, and otherwise replace it and push a
 * back-stack entry. Tab and tutorial switches clear the stack first, and dialogs are shown by tag.
 */
package cz.jalmevel.cityguide

import android.view.View
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cz.jalmevel.cityguide.config.RemoteConfig
import cz.jalmevel.cityguide.config.getConfigVersion
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.fragment.BaseFragment
import cz.jalmevel.cityguide.fragment.BookingFragment
import cz.jalmevel.cityguide.fragment.DebugIconFragment
import cz.jalmevel.cityguide.fragment.DefectsFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.EditorItemFragment
import cz.jalmevel.cityguide.fragment.ErrorFragment
import cz.jalmevel.cityguide.fragment.IMpRefreshDelegate
import cz.jalmevel.cityguide.fragment.IRefreshDelegate
import cz.jalmevel.cityguide.fragment.ISettingsLocalizedNotifDialogFragment
import cz.jalmevel.cityguide.fragment.LeaveAppDialogFragment
import cz.jalmevel.cityguide.fragment.LeaveExternalAppDialogFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimpleMHD
import cz.jalmevel.cityguide.fragment.LoggerFragment
import cz.jalmevel.cityguide.fragment.MpRatingDialogFragment
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.cityguide.fragment.RatingDialogFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragmentOld
import cz.jalmevel.cityguide.fragment.SectionViewPagerFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.SettingsLocalizedNotifDialogFragment
import cz.jalmevel.cityguide.fragment.SurveyDetailFragment
import cz.jalmevel.cityguide.fragment.VideoFragment
import cz.jalmevel.cityguide.fragment.reservation.ReservationBookingDetailFragment
import cz.jalmevel.cityguide.fragment.reservation.ReservationCalendarFragment
import cz.jalmevel.cityguide.fragment.reservation.ReservationSummaryFragment
import cz.jalmevel.cityguide.fragment.reservation.ReservationTimeSlotsFragment
import cz.jalmevel.cityguide.fragment.tutorial.TutorialTabFragment
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.EditorItem
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.cityguide.utils.PushNotificationService
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.fragments.DevDialogFragment
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.ButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/**
 * customHandle receives the raw URL before any parsing, and returning true stops navigate at once.
 * The default lambda returns false, so with no handler every link takes the normal path.
 */
open class NavigationController(
        fragmentManager: FragmentManager,
        containerId: Int,
        val customHandle: (String?) -> Boolean = {false}
): FragmentNavigator(containerId, fragmentManager) {

    companion object {
        // Click on the device name in the dev dialog: the device gets a new name, then the dialog opens again
        fun handleClick(activity: MainActivity, controller: NavigationController, delegate: IDevModeDelegate, name: String, key: String, view: View) {
            // The field fills the dialog (-1 is MATCH_PARENT for both width and height) and starts
            // with the current device name.
            val input = EditText(activity).apply {
                layoutParams = LinearLayout.LayoutParams(-1, -1)
                setPadding(getDp(24), getDp(16), getDp(24), getDp(16))
                setText(CityguidePrefs.instanceName)
            }
            AlertDialog.Builder(activity)
                    .setTitle("Zadejte název")
                    .setView(input)
                    .setPositiveButton(appContext.getString(R.string.ok)) {_,_->
                        CityguidePrefs.instanceName = input.text.toString()
                        // The name is saved before PushNotificationService.callUpdate(true) runs.
                        // The dev dialog is reopened only afterwards, so it is rebuilt showing the
                        // new name.
                        PushNotificationService.callUpdate(true)
                        controller.navigateToDevDialogFragment(delegate, name, key, activity)
                    }
                    .setNegativeButton(appContext.getString(R.string.cancel)){_,_->}
                    .show()
            // Focus is requested after show(), so the cursor lands in the name field of the dialog
            // already on screen.
            input.requestFocus()
        }
    }

    // Pushes a ready-made fragment with a back-stack entry. The class comparison is exact, so only
    // a plain BaseFragment instance in the container blocks the push. Subclasses of BaseFragment
    // do not match and are replaced.
    fun navigate(fragment: BaseFragment) {
        fragmentManager.findFragmentById(containerId)?.let {
            if (it::class.java == BaseFragment::class.java) {
                return
            }
        }

        // commit() only schedules the transaction, so the new fragment is not yet in the container
        // when this method returns.
        fragmentManager.beginTransaction().run {
            replace(containerId, fragment)
            addToBackStack(null)
            commit()
        }
    }

    // Wraps a bare URL in a SectionBrief so it takes the same link path, including customHandle
    // and the default leave-dialog setting.
    fun navigate(url: String?) {
        val brief = SectionBrief()
        brief.url = url
        navigate(brief)
    }

    // withLeaveDialog defaults to RC.hasLeaveAppDialog, which is read again on every call. A null
    // swc reaches customHandle as a null URL.
    open fun navigate(swc: SectionBrief?, withLeaveDialog: Boolean = RC.hasLeaveAppDialog) {
        if (customHandle(swc?.url)) {
            return
        }

        // A link SchemeHandler.parseUrl cannot take is signalled by a throw, and any Exception
        // here is treated as a link to open outside the app.
        val url = try {
            SchemeHandler.parseUrl(swc?.url)
        } catch (e: Exception) {
            // Not an in-app link, open it outside the app
            swc?.url?.let {
                // When swc or its url is null, the let body is skipped and nothing opens.
                // Otherwise the link goes to the leave dialog if requested, or straight to a
                // Chrome custom tab tinted with the theme's primaryEtColor.
                if (withLeaveDialog) navigateWithLeaveAppDialog(swc)
                else ChromeTabUtils.launch(it, appContext.getThemeColor(R.attr.primaryEtColor))
            }

            return
        }

        when {
            (withLeaveDialog && SchemeHandler.shouldShowLeaveDialog(url)) -> {
                // The when branches are tried in order, so the leave dialog takes priority over
                // special handling. It is shown only when withLeaveDialog is set and
                // SchemeHandler.shouldShowLeaveDialog accepts the parsed URL.
                navigateWithLeaveAppDialog(swc)
            }
            // handleSpecials receives this controller so it can navigate on its own. A true result
            // means the URL has been dealt with, and no section fragment is pushed.
            SchemeHandler.handleSpecials(url, this) -> {}
            else -> {
                // Only a container holding an instance of exactly Fragment, not a subclass, blocks
                // the push.
                fragmentManager.findFragmentById(containerId)?.let {
                    if (it::class.java == Fragment::class.java) {
                        return
                    }
                }

                fragmentManager.beginTransaction().run {
                    // When getSectionFragment yields null, the elvis return leaves navigate with
                    // the begun transaction never committed, so the screen stays as it is.
                    replace(containerId, SchemeHandler.getSectionFragment(swc, url) ?: return)
                    addToBackStack(null)
                    commit()
                }
            }
        }
    }

    // The dashboard class comes from R.string.dashboard_default_class through getFragmentX.
    // ErrorFragment is used when that gives null.
    fun navigateToDashboard(context: Context = appContext) {
        var fragment: Fragment? = context.getFragmentX(R.string.dashboard_default_class)

        // Arguments are set only on a non-null dashboard fragment, with TOOLBAR_DONT_SHOW_BACK set
        // to true. The ErrorFragment fallback gets no arguments.
        fragment?.arguments = Bundle().also {
            it.putBoolean(TOOLBAR_DONT_SHOW_BACK, true)
        }

        if (fragment == null) fragment = ErrorFragment.newInstance()
        // The first replace runs immediately through commitNowAllowingStateLoss and adds no
        // back-stack entry. The second, on R.id.container, records a back-stack entry named
        // Dashboard. Both use the tag Dashboard, which isDashboardAdded looks up.
        val transaction = fragmentManager.beginTransaction()
        transaction
                .replace(containerId, fragment, "Dashboard")
                .commitNowAllowingStateLoss()
        fragmentManager
                .beginTransaction()
                .addToBackStack("Dashboard")
                .replace(R.id.container, fragment, "Dashboard")
                .commitAllowingStateLoss()
    }

    // A fragment of the same class as the current one is ignored even if its arguments differ.
    // Otherwise the back stack is cleared and the new fragment is put in with no back-stack entry,
    // so Back does not return to the previous tab.
    fun navigateToTabFragment(fragment: Fragment) {
        val fm = fragmentManager

        val current = fm.findFragmentById(containerId)
        if (current?.javaClass != fragment.javaClass) {
            clearStack(fm)
            fm.beginTransaction().run {
                replace(containerId, fragment)
                commit()
            }
        }
    }

    // Nothing happens when the tutorial is already shown.
    fun navigateToTutorial() {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == TutorialTabFragment::class.java) {
            return
        }

        // The result of clearStack serves as the manager for the new transaction, and when it is
        // null no tutorial is shown. The fragment is created by reflection, which needs a public
        // no-argument constructor.
        clearStack(fragmentManager)
            ?.beginTransaction()
            ?.run {
                replace(containerId, TutorialTabFragment::class.java.newInstance())
                commit()
            }
    }

    // Like the single-screen methods after it, a second call while this screen is on top does
    // nothing. Repeated taps therefore do not stack duplicate entries.
    fun navigateToDefects2() {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == DefectsFragment::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, DefectsFragment())
            addToBackStack(null)
            commit()
        }
    }

    // The guard checks for DefectsFragment itself. While any DefectsFragment is on top the call
    // returns, and the given defect is not opened.
    fun navigateToDefect2(defect: Defect) {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == DefectsFragment::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, DefectsFragment.newInstance(defect))
            addToBackStack(null)
            commit()
        }
    }

    // Same guard-then-push pattern, with SettingsFragment created through its no-argument
    // constructor.
    fun navigateToSettings() {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == SettingsFragment::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, SettingsFragment())
            addToBackStack(null)
            commit()
        }
    }

    fun navigateToVideo() {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == VideoFragment::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, VideoFragment())
            addToBackStack(null)
            commit()
        }
    }

    // Pushes the email-not-verified profile screen without arguments.
    fun navigateToProfileNotVerified() {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == ProfileFragmentEmailNotVerified::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, ProfileFragmentEmailNotVerified())
            addToBackStack(null)
            commit()
        }
    }

    // Shares the guard with navigateToProfileNotVerified, so with that screen already on top the
    // card-loading variant is not pushed.
    fun navigateToProfileNotVerifiedLoadMplaCard() {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == ProfileFragmentEmailNotVerified::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, ProfileFragmentEmailNotVerified.newInstanceShouldLoadNewMplaCard())
            addToBackStack(null)
            commit()
        }
    }

    fun navigateToDebugIcon() {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == DebugIconFragment::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, DebugIconFragment())
            addToBackStack(null)
            commit()
        }
    }

    // Editor for an existing item. categories may be null and is passed on unchanged.
    fun navigateToEditorItemFragment(item: EditorItem, categories: HashMap<String, String>?) {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == EditorItemFragment::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, EditorItemFragment.newInstance(item, categories))
            addToBackStack(null)
            commit()
        }
    }

    // Editor for a new item, described by its type and the slug of its section instead of an
    // EditorItem. It uses the same guard, so it does nothing while any editor is shown.
    fun navigateToEditorItemFragment(itemType: ItemType, sectionSlug: String, categories: HashMap<String, String>?) {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == EditorItemFragment::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, EditorItemFragment.newInstance(itemType, sectionSlug, categories))
            addToBackStack(null)
            commit()
        }
    }

    // Departure list for the given item, pushed unless a ListFragmentSimpleMHD is already on top.
    fun navigateToDeparts(item: ItemFull) {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == ListFragmentSimpleMHD::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, ListFragmentSimpleMHD.newInstance(item))
            addToBackStack(null)
            commit()
        }
    }

    fun navigateToBookings(item: ItemFull) {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == BookingFragment::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, BookingFragment.newInstance(item))
            addToBackStack(null)
            commit()
        }
    }

    // C.useOldMapComponent chooses between the old and the new map fragment, given the same data.
    // commitAllowingStateLoss lets the change commit after the activity saved its state, but the
    // change may then be lost on restore. Like the three methods after it, this pushes without a
    // same-class check, so two calls stack two entries.
    open fun navigateToSectionMapFragment(items: ArrayList<ItemFull>? = null, itemGuids: ArrayList<Long>? = null, sectionTitle: String, sectionColor: Int?=null, path: String?=null) {
        val fragment = if (C.useOldMapComponent)
            SectionMapFragmentOld.newInstance(items, itemGuids, sectionTitle, sectionColor, path = path)
        else SectionMapFragment.newInstance(items, itemGuids, sectionTitle = sectionTitle, sectionColor = sectionColor, path = path)
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.container, fragment, "SectionMapFragment").commitAllowingStateLoss()
    }

    // The survey screen gets the theme's primaryEtColor, read from the application context at call
    // time.
    fun navigateToSurveyDetailPribram(guid: Long) {
        val context = appContext

        fragmentManager.beginTransaction().addToBackStack(null).replace(
                R.id.container,
                SurveyDetailFragment.newInstance(guid, context.getThemeColor(R.attr.primaryEtColor)),
                "SurveyDetailFragment"
        ).commitAllowingStateLoss()
    }

    // Opens the section pager at the item given by itemGuid, tagged SectionViewPagerFragment.
    open fun navigateToSectionViewPager(itemGuid: Long, section: SectionFull) {
        fragmentManager.beginTransaction().addToBackStack(null).replace(
            R.id.container,
            SectionViewPagerFragment.newInstance(section, itemGuid),
            "SectionViewPagerFragment"
        ).commitAllowingStateLoss()
    }

    // A null sectionColor falls back to the theme's defaultSectionColor. item, itemGuid and
    // sharable are passed on as given, null included.
    open fun navigateToDetail(item: ItemFull? = null, itemGuid: Long?=null, sectionColor: Int? = null, sharable: Boolean? = null) {
        fragmentManager.beginTransaction().addToBackStack(null).replace(
            R.id.container,
            DetailFragment.newInstance(item, itemGuid, sectionColor ?: appContext.getThemeColor(R.attr.defaultSectionColor), sharable),
            "DetailFragment"
        ).commitAllowingStateLoss()
    }

    // Reads R.id.container rather than containerId. Yields null when the container is empty or
    // holds something other than a BaseFragment.
    val lastFragment: BaseFragment? get() {
        val fragment = fragmentManager.findFragmentById(R.id.container)

        return if (fragment == null) null
        else fragment as? BaseFragment
    }

    // The tag check keeps a second tap from opening a second leave dialog. show() adds the dialog
    // in the given transaction and commits it.
    fun navigateWithLeaveAppDialog(section: SectionBrief?) {
        val fragmentManager = fragmentManager

        if (fragmentManager.findFragmentByTag("leave_dialog") == null) {
            LeaveAppDialogFragment.newInstance(section)
                    .show(fragmentManager.beginTransaction(), "leave_dialog")
        }
    }

    // func is handed to the dialog unchanged. Only one dialog with this tag is shown at a time.
    fun navigateWithExternalAppLeaveDialog(func: () -> Unit) {
        val fragmentManager = fragmentManager

        if (fragmentManager.findFragmentByTag("external_leave_dialog") == null) {
            LeaveExternalAppDialogFragment.newInstance(func)
                    .show(fragmentManager.beginTransaction(), "external_leave_dialog")
        }
    }

    // The transaction is begun before the tag check. When a rating dialog already exists, the
    // method returns without committing it, so nothing changes.
    fun navigateToRatingDialogFragment(etguid: String, iRefreshDelegate: IRefreshDelegate) {
        val fm = fragmentManager
        val fragmentTransaction = fm.beginTransaction()
        if (fm.findFragmentByTag("rating_dialog") != null) return
        RatingDialogFragment.newInstance(etguid, iRefreshDelegate)
                .show(fragmentTransaction, "rating_dialog")
    }

    // Same pattern as the rating dialog, keyed by a numeric mpId and a separate tag.
    fun navigateToMpRatingDialogFragment(mpId: Long, iRefreshDelegate: IMpRefreshDelegate) {
        val fm = fragmentManager
        val fragmentTransaction = fm.beginTransaction()
        if (fm.findFragmentByTag("mp_rating_dialog") != null) return
        MpRatingDialogFragment.newInstance(mpId, iRefreshDelegate)
                .show(fragmentTransaction, "mp_rating_dialog")
    }

    // The delegate is attached after construction and before show, so the dialog has it from the
    // start.
    fun navigateSettingsLocalizedNotifDialogFragment(delegate: ISettingsLocalizedNotifDialogFragment) {
        val fm = fragmentManager
        val fragmentTransaction = fm.beginTransaction()
        if (fm.findFragmentByTag("notif_dialog") != null) return
        val fragment = SettingsLocalizedNotifDialogFragment.newInstance()
        fragment.setDelegate(delegate)
        fragment.show(fragmentTransaction, "notif_dialog")
    }

    // An open debug dialog is dismissed first, so every call shows a fresh one built from the
    // current prefs. The rename flow below relies on this to refresh the shown device name.
    fun navigateToDevDialogFragment(iDevModeDelegate: IDevModeDelegate, importerVersion: String, importerUrl: String, activity: MainActivity? = null) {
        val fm = fragmentManager
        val fragmentTransaction = fm.beginTransaction()
        (fm.findFragmentByTag("debug_dialog") as DevDialogFragment?)?.dismiss()
        // Text block listing app version name and code, SDK level, device model and hardware,
        // database numbers and the remote config version.
        val appInfo = "Verze: ${Platform.getAppVersionName()} (${Platform.getAppVersionCode()})\n" +
                "Android SDK: ${Build.VERSION.SDK_INT}\n" +
                "Model: ${Build.MODEL}\n" +
                "Hardware: ${Build.HARDWARE}\n" +
                "Room DB: 85\n" +
                "Importer DB: $importerVersion\n" +
                "Remote Config: ${RemoteConfig.getConfigVersion()}"

        // toCopy is appInfo plus an InstanceId line and is passed to the dialog as its second
        // argument. The TextWidget built from appInfo does not show the InstanceId.
        val toCopy = "$appInfo\nInstanceId: ${CityguidePrefs.instanceIdFromToken}"
        // First widget list: the info block, then the device-name row, which shows '-' when no
        // name is set.
        val appInfo2 = arrayListOf<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>(TextWidget().apply {
            text = appInfo
            paddingTopPx = 0
            paddingBottomPx = 0
            paddingLeftPx = 0
            paddingLeftPx = 0
        }, TextWidget().apply {
            text = "Název zařízení: ${CityguidePrefs.instanceName ?: "-"}"
            paddingTopPx = 0
            paddingBottomPx = 0
            paddingLeftPx = 0
            paddingLeftPx = 0
            // Tapping the name row does nothing when no activity was passed, because the rename
            // dialog is built on the activity.
            onClickListener = View.OnClickListener {
                activity?.let {
                    val input = EditText(it).apply {
                        layoutParams = LinearLayout.LayoutParams(-1, -1)
                        setPadding(getDp(24), getDp(16), getDp(24), getDp(16))
                        setText(CityguidePrefs.instanceName)
                    }
                    val builder = AlertDialog.Builder(it)
                            .setTitle("Zadejte název")
                            .setView(input)
                            .setPositiveButton(appContext.getString(R.string.ok)) {_,_->
                                CityguidePrefs.instanceName = input.text.toString()
                                PushNotificationService.callUpdate(true)
                                // After saving, the dev dialog is rebuilt with the same arguments,
                                // which dismisses the old one and shows the new name.
                                navigateToDevDialogFragment(iDevModeDelegate, importerVersion, importerUrl, activity)
                            }
                            .setNegativeButton(appContext.getString(R.string.cancel)){_,_->}
                    builder.show()
                    input.requestFocus()
                }
            }
        })
        // Second widget list: the importer and MPP base URLs, then a button that calls
        // PushNotificationService.callUpdate(true) without renaming.
        val urlsInfo = arrayListOf<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>(TextWidget().apply {
            text = "Importer URL: $importerUrl"
            paddingTopPx = 0
            paddingBottomPx = 0
            paddingLeftPx = 0
            paddingLeftPx = 0
        }, TextWidget().apply {
            text = "MPP base URL: ${RC.general.mppBaseUrl}"
            paddingTopPx = 0
            paddingBottomPx = 0
            paddingLeftPx = 0
            paddingLeftPx = 0
        }, ButtonWidget().apply {
            paddingTopPx = getDp(8)
            paddingBottomPx = getDp(8)
            paddingLeftPx = 0
            paddingRightPx = 0
            text = "update Instance Id".uppercase()
            setTextColor(textColor = appContext.getETColor(R.color.white))
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            onClickListener = View.OnClickListener {
                PushNotificationService.callUpdate(true)
            }
            backgroundButtonColor = appContext.getETColor(R.color.colorPrimary)
        })
        // Both widget lists go into a dialog titled Info. It is shown under the tag that the next
        // call dismisses.
        val dialog = DevDialogFragment.newInstance("Info", toCopy, iDevModeDelegate, appInfo2, urlsInfo)
        dialog.show(fragmentTransaction, "debug_dialog")
    }

    /**
     * Detail of a (just created) reservation: the screens of the booking flow (venue calendar, time slots, summary)
     * are left, the detail opens on the screen the booking started from
     */
    fun navigateToReservationDetailFromReservationRoot(reservationId: String, organizationId: String? = null) {
        // Pops while the back stack has entries and the container shows one of the three booking
        // screens. popBackStackImmediate runs at once, so the next check sees the new top, and a
        // false result ends the loop. Example: with X, calendar, slots and summary stacked, three
        // pops leave X, and the detail is pushed on top of it.
        while (fragmentManager.backStackEntryCount > 0 &&
            fragmentManager.findFragmentById(containerId).let {
                it is ReservationSummaryFragment || it is ReservationTimeSlotsFragment || it is ReservationCalendarFragment
            }
        ) {
            if (!fragmentManager.popBackStackImmediate()) break
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, ReservationBookingDetailFragment.newInstance(reservationId, organizationId))
            addToBackStack(null)
            commit()
        }
    }

    // Opens the log screen with the same guard as the other single-screen methods.
    fun navigateToLogger() {
        val fragment = fragmentManager.findFragmentById(containerId)
        if (fragment?.javaClass == LoggerFragment::class.java) {
            return
        }

        fragmentManager.beginTransaction().run {
            replace(containerId, LoggerFragment())
            addToBackStack(null)
            commit()
        }
    }

    // True while a fragment tagged Dashboard, as added by navigateToDashboard, is in this manager.
    val isDashboardAdded: Boolean
        get() = fragmentManager.findFragmentByTag("Dashboard") != null

    // Searches every fragment the manager holds, not just the container. Returns the first profile
    // screen, or null when there is none.
    fun geProfileFragment(): ProfileFragmentEmailNotVerified? =
        fragmentManager.fragments.firstOrNull { it is ProfileFragmentEmailNotVerified } as? ProfileFragmentEmailNotVerified

    // Hands this controller's manager to clearStack, ignoring its result.
    fun clearBackstack() {
        fragmentManager?.let { clearStack(it) }
    }
}
