/*
 * Builds the profile screen as a list of dynamic widgets, and rebuilds it whenever sign-in, e-mail
 * verification, profile edits or the MPLA card state change. showData is the hub. It is called
 * from loadData, from the auth state listener, after the Firebase UI sign-in result, and after
 * card linking or unlinking. On each emission of the view model's sectionsDashboard it rebuilds
 * the whole list from FirebaseAuth and CityguidePrefs. A signed-in user gets an avatar, name,
 * e-mail, gender and birth-date rows, a save button, MPLA link or unlink buttons and sign-out; a
 * signed-out user gets a login prompt. CityguidePrefs (mplaRz, mplaCard, mplaHandleId) is the
 * state shared between the buttons, cardCreated and the next rebuild.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.RC_SIGN
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.getMaskedPan
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.widget.CircleImageWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoNeutralDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import timber.log.Timber
import java.util.Calendar
import java.util.TreeMap

/**
 * cardCreated overrides an inherited member and is also called directly from loadData when the
 * fragment was created through newInstanceShouldLoadNewMplaCard.
 */
class ProfileFragmentEmailNotVerified : BaseDynamicWidgetFragmentV2(), MplaCardPickerDialogFragmentDelegate {

    /**
     * The adapter is created with activity!!, so the provider must only create it while the
     * fragment is attached to an activity.
     */
    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter = MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        override fun loadData() {
            super.loadData()

            // The verification flag is captured before reload so that the completion listener can
            // tell whether the refresh changed it.
            val wasVerified = auth.currentUser?.isEmailVerified ?: false
            auth.currentUser?.reload()?.addOnCompleteListener {
                // showData below has already rendered from cached user data, so the list is
                // rebuilt a second time only if the user disappeared or the flag flipped, e.g.
                // wasVerified false and true after reload.
                if (auth.currentUser == null || wasVerified != auth.currentUser?.isEmailVerified) {
                    showData() // verification state changed
                }
            }
            showData()

            // One-shot flag: the handle stored in prefs is resolved once, and the flag is cleared
            // so later loadData calls do not fetch the card again.
            if (shouldLoadMplaCard) {
                CityguidePrefs.mplaHandleId?.let { cardCreated(it) }
                shouldLoadMplaCard = false
            }
        }

        override fun initAdditional() {
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * Set only by the factory below; consumed and reset in loadData.
     */
    var shouldLoadMplaCard: Boolean = false

    companion object {
        /**
         * Use this factory after a new MPLA card was created, so that the first data load fetches
         * the card for the handle saved in CityguidePrefs.mplaHandleId.
         */
        fun newInstanceShouldLoadNewMplaCard(): ProfileFragmentEmailNotVerified {
            val fragment = ProfileFragmentEmailNotVerified()
            fragment.shouldLoadMplaCard = true
            return fragment
        }
    }

    val auth: FirebaseAuth by lazy(ProfileFragmentEmailNotVerifiedAuthInit)
    /**
     * Guards against registering a second auth listener while the view exists; onDestroyView
     * resets it so a recreated view registers again.
     */
    var called: Boolean = false
    private var authListener: FirebaseAuth.AuthStateListener? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!called) {
            // Rebuilds the list only when a user with a verified e-mail is present; other auth
            // changes are rendered by whoever triggered them, e.g. the sign-out button calls
            // showData itself.
            val listener = FirebaseAuth.AuthStateListener { firebaseAuth ->
                if (auth.currentUser != null && auth.currentUser?.isEmailVerified == true) {
                    showData()
                }
            }
            auth.addAuthStateListener(listener)
            authListener = listener
            called = true
        }
    }

    override fun onDestroyView() {
        // The listener is removed with the view because showData uses viewLifecycleOwner, which is
        // not available once the view is destroyed.
        authListener?.let { auth.removeAuthStateListener(it) }
        authListener = null
        called = false
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds a settings toolbar item whose icon is tinted with the theme's toolbar tint and
        // which navigates to settings.
        createMenuItem(appContext.getString(R.string.settings), Icon("assets://settings", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()) {
            navigator?.navigateToSettings()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = appContext.getString(R.string.profile), showBack = true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the Firebase UI sign-in launched by the login button is handled here; every other
        // request code is left to the superclass.
        if (requestCode == RC_SIGN) {
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode != Activity.RESULT_OK) {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // response.getError().getErrorCode() and handle the error.
                if (response?.error?.errorCode == ErrorCodes.NO_NETWORK) {
                    // Only the no-network error gets a user message; cancellation and other errors
                    // are just logged below.
                    context?.let { it.toast(getString(R.string.no_internet)) }
                }
                Timber.e("login result code: $resultCode, data: ${data?.dataString}")
            } else {
                // Successfully signed in
                context?.let { it.toast(appContext.getString(R.string.successful_log_in)) }
            }
            // The list is rebuilt after any sign-in outcome, so it shows either the profile or the
            // login prompt again.
            showData()
        }
    }

    override fun showData() {
        try {
            val sharedPref = activity?.getPreferences(Context.MODE_PRIVATE)
            val listModel = ViewModelProvider(this).get(CityguideViewModel::class.java)
            // Observers from earlier showData calls are removed first; otherwise every call would
            // add another observer and each emission would rebuild the list once per call.
            listModel.sectionsDashboard.removeObservers(viewLifecycleOwner)
            // The list is built from the current user and CityguidePrefs at emission time, so the
            // rebuild reflects the latest auth state.
            listModel.sectionsDashboard.observe(viewLifecycleOwner, Observer { items ->
                if (auth.currentUser != null) {
                    val photo = auth.currentUser?.photoUrl

                    val list = MyDynamicWidgetListModel()

                    val smallImage = CircleImageWidget()
                    // A remote photo URL takes precedence; without one the bundled profile
                    // drawable is shown.
                    if (auth.currentUser?.photoUrl != null) {
                        smallImage.url = auth.currentUser?.photoUrl?.toString() ?: ""
                    } else {
                        smallImage.drawableRes = R.drawable.profil
                    }
                    smallImage.scaleType = ImageView.ScaleType.FIT_CENTER
                    smallImage.heightPx = getDp(100)
                    smallImage.paddingTopPx = getDp(40)
                    list.add(smallImage)

                    // The name row is prefilled from FirebaseAuthUtils.getName, with an empty
                    // string when there is none; its textValue is what the save button reads.
                    val widget2 = W.getEditTextWidget(appContext.getString(R.string.your_name), FirebaseAuthUtils.getName().orEmpty())
                    val widgetMpla = W.getEditTextWidget(appContext.getString(R.string.spz), CityguidePrefs.mplaRz.orEmpty())
                    widgetMpla.editable = true

                    val genderWidget = getCategoryWidget(appContext.getString(R.string.gender), FirebaseAuthUtils.getGender(), FirebaseAuthUtils.getGenderCategories())
                    // The birth row is not typed into; a click opens a date picker whose choice is
                    // written back into this widget.
                    var dateWidget = W.getEditTextWidget(appContext.getString(R.string.birth_date), FirebaseAuthUtils.getBirth().orEmpty())
                    dateWidget.clickable = true
                    val myCalendar = Calendar.getInstance()
                    // The calendar starts from the stored birth date when it parses as
                    // FMT_DD_MM_YYYY, otherwise from the current date, so the picker opens on that
                    // day.
                    FirebaseAuthUtils.getBirth()?.let {
                        it.toDate(FormatterUtils.FMT_DD_MM_YYYY)?.let {
                            myCalendar.time = it
                        }
                    }
                    // Writes the chosen date into the shared calendar, so the next picker opens on
                    // it, and refreshes only this widget instead of rebuilding the list.
                    val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        myCalendar.set(Calendar.YEAR, year)
                        myCalendar.set(Calendar.MONTH, monthOfYear)
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        dateWidget.textValue = myCalendar.time.toString(FormatterUtils.FMT_DD_M_YYYY)
                        w.adapter?.updateWidget(dateWidget)
                    }

                    dateWidget.onClickListener = View.OnClickListener {
                        DatePickerDialog(
                            requireContext(),
                            date,
                            myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)
                        ).show()
                    }

                    // c.profileShowTypes decides which rows appear; when it is null no optional
                    // row is added.
                    if (c.profileShowTypes?.contains("name") == true) {
                        list.add(widget2)
                    }
                    if (c.profileShowTypes?.contains("email") == true) {
                        val widget3 = W.getEditTextWidget(appContext.getString(R.string.email), auth.currentUser?.email ?: "")
                        widget3.editable = false
                        list.add(widget3)
                    }
                    // With MPLA enabled, the editable plate field is shown, plus a read-only
                    // masked card number when a card is stored.
                    if (RC.hasMpla) {
                        list.add(widgetMpla)
                        CityguidePrefs.mplaCard?.let { mplaCard ->
                            val widgetMpla = W.getEditTextWidget("MPLA karta", mplaCard.getMaskedPan() ?: "")
                            widgetMpla.editable = false
                            list.add(widgetMpla)
                        }
                    }
                    // The gender picker is followed by a thin separator row.
                    if (c.profileShowTypes?.contains("gender") == true) {
                        list.add(genderWidget)
                        list.add(getSeparatorWidget())
                    }
                    if (c.profileShowTypes?.contains("birth") == true) {
                        list.add(dateWidget)
                    }
                    // The save button exists only when the name row is shown, since it always
                    // saves the name row's text.
                    if (c.profileShowTypes?.contains("name") == true) {
                        val saveWidget = RoundedButtonWidget()
                        saveWidget.fillColor = context?.getETColor(R.color.white)
                        saveWidget.strokeColor = appContext.getThemeColor(R.attr.colorPrimary)
                        saveWidget.strokeWidthPx = getDp(1)
                        saveWidget.textColor = appContext.getThemeColor(R.attr.colorPrimary)
                        saveWidget.heightPx = getDp(50)
                        saveWidget.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                        saveWidget.roundRadiusPx = getDp(30f)
                        saveWidget.paddingBottomPx = getDp(16)
                        saveWidget.onClickListener = View.OnClickListener {
                            // Values are read at click time, so edits made after the list was
                            // built are included.
                            var ret = widget2.textValue
                            if (RC.hasMpla) {
                                // The plate value is stored locally at once and does not depend on
                                // the Firebase update below.
                                CityguidePrefs.mplaRz = widgetMpla.textValue
                            }
                            // display name carries "name|{json}" with the selected profile fields
                            c.profileShowTypes?.let { profileShowTypes ->
                                ret += "|{"
                                // Only birth and gender are encoded, in the order of
                                // profileShowTypes, e.g. name "Alex", types [name, birth, gender],
                                // date "1.2.1990", gender "m" gives Alex|{"birth":
                                // "1.2.1990","gender": "m"}; with neither type it gives Alex|{}.
                                profileShowTypes.filter { it == "birth" || it == "gender" }.forEachIndexed { index, it ->
                                    if (index > 0)
                                        ret += ","
                                    ret += "\"" + it + "\": \""
                                    ret += when (it) {
                                        "birth" -> dateWidget.textValue
                                        "gender" -> genderWidget.selectedItem
                                        else -> ""
                                    }
                                    ret += "\""
                                }
                                ret += "}"
                            }
                            val profileUpdates = UserProfileChangeRequest.Builder()
                                .setDisplayName(ret)
                                .build()
                            // The update runs asynchronously; the result toasts use the
                            // application context, so they do not depend on the fragment still
                            // being attached.
                            auth.currentUser?.updateProfile(profileUpdates)
                                ?.addOnCompleteListener { task ->
                                    if (task.isSuccessful) {
                                        appContext.toast(appContext.getString(R.string.successfully_save))
                                    } else {
                                        appContext.toast(appContext.getString(R.string.unsuccessfully_save))
                                    }
                                }
                        }
                        saveWidget.text = appContext.getString(R.string.save)
                        list.add(saveWidget)
                    }
                    // One button at a time: "link" while no card is stored, "unlink" once one is.
                    if (RC.hasMpla) {
                        if (CityguidePrefs.mplaCard == null) {
                            val linkWidget = RoundedButtonWidget()
                            linkWidget.fillColor = context?.getThemeColor(R.attr.colorPrimary)
                            linkWidget.textColor = appContext.getETColor(R.color.white)
                            linkWidget.heightPx = getDp(50)
                            linkWidget.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                            linkWidget.roundRadiusPx = getDp(30f)
                            linkWidget.paddingTopPx = 0
                            linkWidget.paddingBottomPx = getDp(16)
                            linkWidget.onClickListener = View.OnClickListener {
                                // The dialog receives the fragment, and for the yes action also
                                // this button, via the two helper actions; a successful link ends
                                // in cardCreated storing the card.
                                context?.let { ctx ->
                                    ctx.showYesNoNeutralDialog("Spárování MPLA karty", "Máte již v MPLA ověřený účet s totožnou emailovou adresou, kterou jste přihlášeni do aplikace?", yesText = "Vytvořit nový účet", neutralText = appContext.getString(R.string.cancel),
                                        yesAction = ProfileFragmentEmailNotVerifiedRequestPermissionLink(this@ProfileFragmentEmailNotVerified, linkWidget),
                                        cancelAction = ProfileFragmentEmailNotVerifiedShowCardPicker(this@ProfileFragmentEmailNotVerified))
                                }
                            }
                            linkWidget.text = "Spárovat MPLA kartu"
                            list.add(linkWidget)
                        } else {
                            val unlinkWidget = RoundedButtonWidget()
                            unlinkWidget.fillColor = context?.getThemeColor(R.attr.colorPrimary)
                            unlinkWidget.textColor = appContext.getETColor(R.color.white)
                            unlinkWidget.heightPx = getDp(50)
                            unlinkWidget.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                            unlinkWidget.roundRadiusPx = getDp(30f)
                            unlinkWidget.paddingTopPx = 0
                            unlinkWidget.paddingBottomPx = getDp(16)
                            unlinkWidget.onClickListener = View.OnClickListener {
                                // Clearing both the card and its handle, then rebuilding, replaces
                                // this button with the link button.
                                CityguidePrefs.mplaCard = null
                                CityguidePrefs.mplaHandleId = null
                                showData()
                            }
                            unlinkWidget.text = "Odebrat MPLA kartu "
                            list.add(unlinkWidget)
                        }
                    }
                    // The sign-out button appears whenever at least one profile type is
                    // configured.
                    if (c.profileShowTypes?.isNotEmpty() == true) {
                        val signOutWidget = RoundedButtonWidget()
                        signOutWidget.fillColor = context?.getThemeColor(R.attr.colorPrimary)
                        signOutWidget.textColor = appContext.getETColor(R.color.white)
                        signOutWidget.heightPx = getDp(50)
                        signOutWidget.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                        signOutWidget.roundRadiusPx = getDp(30f)
                        signOutWidget.paddingTopPx = 0
                        signOutWidget.paddingBottomPx = getDp(16)
                        signOutWidget.onClickListener = View.OnClickListener {

                            // Local auth and MPLA data are cleared along with the Firebase
                            // session; the explicit showData is what renders the login prompt,
                            // because the auth listener rebuilds only for verified users.
                            FirebaseAuth.getInstance().signOut()
                            CityguidePrefs.firebaseAuthToken = ""
                            CityguidePrefs.mplaRz = null
                            CityguidePrefs.mplaHandleId = null
                            CityguidePrefs.mplaCard = null
                            showData()
                        }
                        signOutWidget.text = appContext.getString(R.string.log_out)
                        list.add(signOutWidget)
                    }
                    w.adapter?.updateData(list)
                } else {
                    // Signed-out layout: illustration, headline, subtitle, spacing and a login
                    // button.
                    val list = MyDynamicWidgetListModel()

                    val smallImage = ImageWidget()
                    smallImage.drawableRes = R.drawable.profile_add
                    smallImage.scaleType = ImageView.ScaleType.FIT_CENTER
                    smallImage.heightPx = getDp(100)
                    smallImage.paddingTopPx = getDp(40)
                    list.add(smallImage)

                    val headlineWidget = TextWidget()
                    headlineWidget.text = appContext.getString(R.string.your_profile)
                    headlineWidget.gravity = Gravity.CENTER
                    headlineWidget.textSize = getDp(32f)
                    list.add(headlineWidget)

                    val subtitleWidget = TextWidget()
                    subtitleWidget.gravity = Gravity.CENTER
                    subtitleWidget.textColor = appContext.getThemeColor(R.attr.subtitleText)
                    subtitleWidget.text = getString(R.string.profile_subtitle_text)
                    list.add(subtitleWidget)

                    val spaceWidget = SpaceWidget()
                    spaceWidget.heightPx = getDp(60)
                    list.add(spaceWidget)

                    val registerWidget = RoundedButtonWidget()
                    registerWidget.fillColor = context?.getETColor(R.color.white)
                    registerWidget.textColor = appContext.getThemeColor(R.attr.colorPrimary)
                    registerWidget.strokeColor = appContext.getThemeColor(R.attr.colorPrimary)
                    registerWidget.heightPx = getDp(50)
                    registerWidget.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    registerWidget.strokeWidthPx = getDp(1)
                    registerWidget.roundRadiusPx = getDp(30f)
                    registerWidget.paddingBottomPx = getDp(24)
                    // The sign-in result comes back in onActivityResult under RC_SIGN; Smart Lock
                    // is disabled for this flow.
                    registerWidget.onClickListener = View.OnClickListener {
                        // Firebase UI sign-in flow
                        startActivityForResult(AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setLogo(c.firebaseloginLogo)
                                .setTheme(R.style.firebaseUILightTheme)
                                .setAvailableProviders(FirebaseAuthUtils.getAvailableProviders())
                                .setIsSmartLockEnabled(false)
                                .build(),
                            RC_SIGN)
                    }
                    registerWidget.text = appContext.getString(R.string.log_in)
                    list.add(registerWidget)

                    w.adapter?.updateData(list)
                }
            })
        } catch (ex: IllegalStateException) {
            Timber.e(ex)
        }
    }

    fun getSeparatorWidget(): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        val separatorWidget = SpaceWidget()
        // getDp(1.5f) is truncated to whole pixels, e.g. 1.5 dp at density 2 gives 3 px.
        separatorWidget.heightPx = getDp(1.5f).toInt()
        separatorWidget.marginLeftPx = getDp(16)
        separatorWidget.marginRightPx = getDp(16)
        separatorWidget.backgroundColor = appContext.getETColor(R.color.grayDelimiter)
        return separatorWidget
    }

    fun getCategoryWidget(title: String?, selectedCat: String?, categories: TreeMap<String, String>, backroundColor: Int = appContext.getETColor(R.color.transparent)): TextPickerWidget<String, String> {
        // The picker gets its own copy of the categories; TreeMap keeps the entries sorted by key.
        val categoriesTemp = TreeMap<String, String>()
        categories.forEach {
            categoriesTemp[it.key] = it.value
        }

        val categorTextWidget = TextPickerWidget<String, String>()
        categorTextWidget.title = title
        categorTextWidget.texts = categoriesTemp
        categorTextWidget.paddingLeftPx = getDp(24)
        categorTextWidget.paddingRightPx = getDp(24)
        categorTextWidget.paddingBottomPx = getDp(0)
        categorTextWidget.onSelected = ProfileFragmentEmailNotVerifiedOnCategorySelected
        // When selectedCat matches one of the keys that key is preselected; an unknown value
        // leaves the selection as an empty string, and null leaves the widget's default.
        if (selectedCat != null) {
            var selected = ""
            categories.keys.forEach { key ->
                if (selectedCat == key) {
                    selected = key
                }
            }
            categorTextWidget.selectedItem = selected
        }
        categorTextWidget.bgColor = backroundColor
        return categorTextWidget
    }

    override fun cardCreated(handleId: String) {
        // Only the second dot-separated part of the handle is used as the card id, e.g. "a.b.c"
        // gives "b"; a handle without a dot does nothing.
        handleId.split(".").getOrNull(1)?.let {
            MPLARepository.getCard(it)?.observeOnceWhenFinished(viewLifecycleOwner) { resource ->
                when {
                    // The loading indicator is visible only while the status is LOADING and is
                    // hidden for every other status.
                    resource.status == Status.LOADING -> w.showLoading()
                    else -> w.hideLoading()
                }
                when (resource.status) {
                    Status.LOADING -> {
                    }
                    Status.SUCCESS -> {
                        // On success the masked number is shown, the card is stored, and the list
                        // is rebuilt so the unlink button and card row appear.
                        context?.let { ctx ->
                            ctx.showOkDialog("Úspěšně získaná MPLA karta", resource.data?.let { card -> card.getMaskedPan() } ?: "")
                        }
                        CityguidePrefs.mplaCard = resource.data
                        showData()
                    }
                    // Connection errors get a fixed message instead of the server text.
                    Status.ERROR_CONNECTION -> context?.let { it.showOkDialog(appContext.getString(R.string.internet_connection_error), appContext.getString(R.string.check_internet_connection)) }
                    else -> {
                        // Other errors try to parse the message as an MPLA error JSON; if parsing
                        // yields nothing or no dialog could be shown, a generic unknown-error
                        // dialog is used instead.
                        val error = TypeConvertors().mplaErrorFromJson(resource.message)?.error
                        val dialog = error?.let { err -> context?.showOkDialog(appContext.getString(R.string.chyba), err) }
                        if (dialog == null) {
                            context?.let { it.showOkDialog(appContext.getString(R.string.chyba), appContext.getString(R.string.unknown_error)) }
                        }
                    }
                }
            }
        }
    }
}
