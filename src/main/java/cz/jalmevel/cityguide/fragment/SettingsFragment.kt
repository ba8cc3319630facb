/*
 * Builds the settings screen as a widget list whose sections and their order follow the configured
 * `c.settingsCategories` map. `showData` observes the update URL, zipped with the section when a
 * guid was passed. Each emission calls `addAllToModel`, which builds a fresh list and diffs it
 * into the adapter. The notification config is fetched once per emission, and when it arrives the
 * whole list is rebuilt a second time with it. Long-running actions (import, clearing the
 * database, promo codes) are passed as blocks to `GlobalScope.launch` or `runBlocking`, and
 * receive the fragment so they can report back.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.app.ActivityManager
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.FragmentNavigator
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.OnBoardingPageType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.fragment.tutorial.TutorialFragment
import cz.jalmevel.cityguide.model.NotifBody
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.repository.NotificationRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NotificationUtils
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.NetworkUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.openAppNotificationSystemSettings
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SettingsFragment : SectionWidgetFragment() {
    /**
     * Counts taps on the hidden "-" entry. As a fragment field it survives list rebuilds and
     * resumes, and it is reset only after it passes 5.
     */
    var clickedProfi = 0
    companion object {
        const val SECTION_GUID = "SECTION_GUID"

        /**
         * When `sectionGuid` is null no key is stored. `showData` and `onCreateOptionsMenu` then
         * read -1 and take the no-section path, so a real guid of -1 would also count as absent.
         */
        fun newInstance(sectionGuid: Long? = null) = SettingsFragment().apply {
            val args = Bundle()
            sectionGuid?.let {
                args.putLong(SECTION_GUID, it)
            }
            arguments = args
        }
    }

    /**
     * The `sectionColor` set here is the value `addNotificationsFB` later hands to
     * `NotificationUtils`.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        sectionTitle = appContext.getString(R.string.settings)
        sectionColor = appContext.getThemeColor(R.attr.primaryEtColor)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.hideStatusBar(false)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun showData() {
        // Both a missing arguments bundle and a missing key give -1.
        val sectionGuid = arguments?.getLong(SECTION_GUID, -1L) ?: -1
        if (sectionGuid != -1L) {
            val liveData = DB.sectionDao().loadFullByGuid(sectionGuid)
            // The zip pairs each section emission with the update URL: `first` is the section and
            // `second` is the URL. Every paired emission rebuilds the whole list.
            liveData
                .zip(CityguidePreparatorRepository().updateContentUrlLiveData)
                .observe(this) { result ->
                    val url = result.second
                    val section = result.first
                    addAllToModel(url, section)
                    // The notification config is requested only when "notifikace_fb" is a
                    // configured category. The list is first shown without notifications and
                    // rebuilt once the config has data. If data is null, the first list stays.
                    if (c.settingsCategories.map.toMap().containsKey("notifikace_fb")) {
                        NotificationRepository().notificationConfig().observeOnceWhenFinished(this) {
                            if (it.data != null)
                                addAllToModel(url, section, it.data)
                        }
                    }
                }
        } else {
            // Without a section, the config is fetched whatever the categories are, but
            // `addAllToModel` still adds it only when "notifikace_fb" is present.
            CityguidePreparatorRepository().updateContentUrlLiveData.observe(this) { result ->
                val url = result
                addAllToModel(url)
                NotificationRepository().notificationConfig().observeOnceWhenFinished(this) {
                    if (it.data != null)
                        addAllToModel(url, notifications = it.data)
                }
            }
        }
    }

    /**
     * Every resume calls `showData` again, so the list is rebuilt from current data each time the
     * screen returns.
     */
    override fun onResume() {
        super.onResume()

        showData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds a new model on every call instead of editing the old one. Widgets appear in the
     * iteration order of the category map, and unknown category keys add nothing. The map's value
     * (`active`) is not read here.
     */
    fun addAllToModel(updateUrl: String?, section: SectionFull? = null, notifications: NotifBody? = null) {
        val status = MyDynamicWidgetListModel()
        var addProfi = false

        c.settingsCategories.map.forEach { (category, active) ->
            when (category) {
                "aplikace" -> {
                    addApplication(status, section)
                }
                "verze" -> {
                    addVersion(status, updateUrl)
                }
                "debug" -> {
                    addDebugButton(status, updateUrl)
                }
                "promo" -> {
                    addPromo(status)
                }
                "cleandb" -> {
                    addCleanDbButton(status)
                }
                "notifikace_fb" -> {
                    addNotificationsFB(status, w.adapter, notifications)
                }
                "ticketingProfi" -> {
                    addProfi = true
                }
            }
        }

        // The hidden profi entry is appended after all categories when either `RC` flag is set or
        // "ticketingProfi" is configured.
        if ((RC.ticketing.hasProfi || RC.hasSecretLogin) || addProfi) {
            status.add(
                TextWidget().apply {
                    text = "-"
                    text = "-"
                    gravity = Gravity.CENTER
                    textSize = 18f.dp
                    typeface = Typeface.BOLD
                    // Hidden entry: more than five taps open the secret login
                    onClickListener = View.OnClickListener {
                        clickedProfi++

                        if (clickedProfi > 5) {
                            clickedProfi = 0
                            navigator?.navigate(SecretLoginFragment.newInstance())
                        }
                    }
                }
            )
        }

        // The diff keeps unchanged widgets in place. If the adapter is null, the built list is
        // dropped.
        w.adapter?.updateDataUsingDiff(status)
    }

    /**
     * Nothing is added, not even the title, while `notification` is null. This is why the first
     * pass of `showData` shows no notifications block.
     */
    private fun addNotificationsFB(widgetList: MyDynamicWidgetListModel, adapterType: MyDynamicWidgetRecyclerAdapter?, notification: NotifBody?) {
        val fragmentActivity = activity
        if (fragmentActivity == null || notification == null)
            return

        widgetList.add(
            W
                .settingsTitleWidget(appContext.getString(R.string.notifications))
        )

        // When the app's notifications are disabled at system level, only a Czech hint and a
        // button to the system settings are shown, and the per-topic list is skipped.
        if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            widgetList.add(
                W
                    .baseTextWidget("Nemáte povolené notifikace v nastavení aplikace.")
            )

            widgetList.add(W.roundedButton("Nastavení notifikací") {
                context?.openAppNotificationSystemSettings()
            })

            return
        }

        NotificationUtils.addNotificationsFB(widgetList, adapterType, notification, fragmentActivity, sectionColor)
    }

    /**
     * The version row is omitted when the URL is null. Tapping it opens the dev dialog with a
     * database version name derived from that URL.
     */
    private fun addVersion(widgetList: MyDynamicWidgetListModel, preparatorUpdateUrl: String?) {
        if (preparatorUpdateUrl == null)
            return

        widgetList.add(
            W.versionWidget(preparatorUpdateUrl).also {
                it.onClickListener = View.OnClickListener {
                    navigator?.navigateToDevDialogFragment(
                        SettingsFragmentDevModeDelegate(this@SettingsFragment),
                        Platform.getDatabaseVersionName(preparatorUpdateUrl),
                        preparatorUpdateUrl,
                        activity as? MainActivity
                    )
                }
            }
        )
    }

    /**
     * `runBlocking` holds the calling thread until the promo block finishes, so its widgets are
     * already in `widgetList` when `addAllToModel` runs the diff.
     */
    private fun addPromo(widgetList: MyDynamicWidgetListModel) {
        runBlocking(block = SettingsFragmentAddPromoCodes(widgetList, this@SettingsFragment))
    }

    private fun addApplication(widgetList: MyDynamicWidgetListModel, section: SectionFull? = null) {
        widgetList.add(
            W
                .settingsTitleWidget(appContext.getString(R.string.application))
        )

        // The color-change button shows only when `RC.hacColorSwitch` is set.
        if (RC.hacColorSwitch) {
            widgetList.add(
                W.roundedButton("Změna barvy") {
                    (navigator as FragmentNavigator?)?.apply {
                        // If a `TutorialFragment` is already in the container, `fm` becomes null
                        // and nothing happens, so a second tutorial is not stacked. Title and text
                        // come from the first COLORS onboarding page, or null if there is none.
                        val shownFragment = fragmentManager.findFragmentById(containerId)
                        (if (shownFragment?.javaClass == TutorialFragment::class.java) null else fragmentManager)
                            ?.let { fm ->
                                fm
                                    .beginTransaction()
                                    .replace(
                                        containerId,
                                        TutorialFragment.newInstance(
                                            c.onBoardingPages?.firstOrNull { it.type == OnBoardingPageType.COLORS }?.title,
                                            c.onBoardingPages?.firstOrNull { it.type == OnBoardingPageType.COLORS }?.text,
                                            null,
                                            OnBoardingPageType.COLORS
                                        )
                                    )
                                    .addToBackStack(null)
                                    .commit()
                            }
                    }
                }
            )
        }

        section?.let {
            // Each section item becomes a button that opens its detail. A null title gives an
            // empty label.
            section.items.forEach {
                val itemFull = it
                widgetList.add(
                    W.roundedButton(itemFull.title ?: "") {
                        navigator?.navigateToDetail(itemFull)
                    }
                )
            }
        }

        if (c.allowEditDashboard) {
            widgetList.add(
                W.roundedButton(appContext.getString(R.string.edit_dashboard_title)) {
                    navigator?.navigate(DashboardEditFragment.newInstance())
                }
            )
        }

        widgetList.add(
            W.roundedButton(appContext.getString(R.string.update)) {
                // The activity and connectivity checks run before the loading state, so a failed
                // check leaves the screen usable. `import` receives a finish callback bound to
                // this fragment.
                if (activity == null) {
                    return@roundedButton
                }

                if (!NetworkUtils.isOnline()) {
                    appContext.toast(getString(R.string.no_internet_update))
                    return@roundedButton
                }
                w.showLoading()

                CityguidePreparatorRepository().import(
                    requireActivity(),
                    SettingsFragmentOnUpdateFinished(this@SettingsFragment),
                    SettingsFragmentIgnoreUpdateResponse
                )
            }
        )

        widgetList.add(
            SpaceWidget().apply {
                // A 10 dp spacer closes the application block.
                this.heightPx = 10.dp
            }
        )
    }

    /**
     * The info menu item is added only when the section has an INFO_DIALOG control. `observeOnce`
     * makes this a single lookup per menu creation.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val sectionGuid = arguments?.getLong(SECTION_GUID, -1L) ?: -1
        if (sectionGuid != -1L) {
            val liveData = DB.sectionDao().loadFullByGuid(sectionGuid)
            liveData.observeOnce {
                it?.controls?.firstOrNull {
                    it.type == ControlType.INFO_DIALOG.value
                }?.let {
                    createMenuItem(
                        "info",
                        Icon("assets://info", appContext.getThemeColor(R.attr.colorPrimary)).getDrawable(),
                        "info",
                        SettingsFragmentOpenInfoControl(this@SettingsFragment, it)
                    )
                }
            }
        }
    }

    /**
     * The loading state is shown before the clear job starts on the Default dispatcher. The job
     * gets the fragment so it can report completion.
     */
    private fun addCleanDbButton(widgetList: MyDynamicWidgetListModel) {
        widgetList.add(
            W.roundedButton(appContext.getString(R.string.clear_database)) {
                appContext.toast(appContext.getString(R.string.database_gonna_be_cleared))
                w.showLoading()
                GlobalScope.launch(Dispatchers.Default, block = SettingsFragmentClearDatabase(this@SettingsFragment))
            }
        )
    }

    private fun addDebugButton(widgetList: MyDynamicWidgetListModel, url: String?) {
        // The whole debug block appears only in dev or debug builds.
        if (!DevPrefs.isDevOrDebug())
            return

        widgetList.add(
            W
                .settingsTitleWidget(appContext.getString(R.string.debug))
        )

        widgetList.add(
            W.roundedButton(appContext.getString(R.string.clear_app_data)) {
                (appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.run {
                    clearApplicationUserData()
                }
            }
        )

        // The dialog list is the configured URLs, then the saved test URLs, then an "add new"
        // entry last. For example, with 2 configured and 1 saved URL there are 4 items, and
        // position 3 opens the editor.
        if (c.importDebugUrls.isNotEmpty() && activity != null) {
            widgetList.add(
                W.roundedButton(appContext.getString(R.string.import_xml)) {
                    val alertBuilder = AlertDialog.Builder(requireActivity())
                    // The list is rebuilt on every click, so URLs saved through `showEditDialog`
                    // appear the next time this dialog opens.
                    val temp = arrayListOf<String>()
                    temp.addAll(c.importDebugUrls)
                    temp.addAll(CityguidePrefs.getTestXmlUrls())
                    temp.add(appContext.getString(R.string.add_new_xml))
                    alertBuilder.setItems(
                        temp.toTypedArray()
                    ) { dialog, pos ->
                        // The last entry adds a new XML source
                        if (pos != temp.size - 1) {
                            w.showLoading()
                            val xmlUrl = temp[pos]
                            appContext.toast(appContext.getString(R.string.database_gonna_be_cleared))

                            GlobalScope.launch(Dispatchers.Default, block = SettingsFragmentClearAndImportXml(xmlUrl, this@SettingsFragment))
                        } else {
                            showEditDialog()
                        }
                    }
                    alertBuilder.show()
                }
            )
        }

        widgetList.add(
            W.roundedButton("Importovat z testu") {
                appContext.toast(appContext.getString(R.string.database_gonna_be_cleared))

                GlobalScope.launch(Dispatchers.Default, block = SettingsFragmentClearAndImportFromTestExport(this@SettingsFragment))
            }
        )

        widgetList.add(
            W.roundedButton("Test eshop") {
                navigator?.navigate(EshopFragment.newInstance("Test eshop"))
            }
        )

        widgetList.add(
            W.roundedButton("Test certifikatu") {
                GlobalScope.launch(Dispatchers.Main, block = SettingsFragmentTestCertificate(this@SettingsFragment))
            }
        )

        widgetList.add(
            W
                .roundedButton(appContext.getString(R.string.update_from_test)) {
                    if (url == null) {
                        appContext.toast("updateUrl = null")
                        return@roundedButton
                    }
                    // `replace` swaps every occurrence, so ".../diff/x" becomes ".../test/diff/x".
                    // A URL without "diff" passes through unchanged.
                    val newUrl = url.replace("diff", "test/diff")

                    GlobalScope.launch(Dispatchers.Main, block = SettingsFragmentUpdateFromTestExport(newUrl, this@SettingsFragment))
                }
        )

        widgetList.add(
            W.roundedButton(appContext.getString(R.string.look_through_icons)) {
                navigator?.navigateToDebugIcon()
            }
        )

        widgetList.add(
            W.roundedButton(appContext.getString(R.string.show_intro)) {
                navigator?.navigateToTutorial()
            }
        )

        widgetList.add(
            W.roundedButton(appContext.getString(R.string.logger_fragment_title)) {
                navigator?.navigateToLogger()
            }
        )
    }

    /**
     * The input is prefilled with `c.preparatorUrl`. On OK the text is saved to prefs exactly as
     * typed and becomes one of the test URLs in the import dialog. Cancel does nothing.
     */
    fun showEditDialog() {
        val alertBuilder = AlertDialog.Builder(requireActivity())
        alertBuilder.setTitle(appContext.getString(R.string.new_source))
        alertBuilder.setMessage(appContext.getString(R.string.new_source_target))
        val input = EditText(requireActivity())
        input.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        input.setText(c.preparatorUrl)
        alertBuilder.setView(input)

        alertBuilder.setPositiveButton(
            appContext.getString(R.string.ok)
        ) { dialog, which ->
            val text = input.text.toString()
            CityguidePrefs.addTestXmlUrl(text)
            alertBuilder.toast(appContext.getString(R.string.xml_source_STRING_ARG_added, text))
        }

        alertBuilder.setNegativeButton(
            appContext.getString(R.string.cancel)
        ) { dialog, which ->
        }

        alertBuilder.show()
    }
}
