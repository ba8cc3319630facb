/*
 * Shows a profile screen as a widget list whose content follows the Firebase sign-in state: a
 * sign-in prompt when nobody is signed in, an email-verification prompt for an unverified account,
 * and editable name and street fields once the email is verified. Each screen is built in
 * showData, which observes the view model's sectionsDashboard and replaces the adapter's whole
 * list whenever it emits. loadData, the auth state listener, the sign-in result and the
 * verification buttons all call showData again so the screen follows auth changes. The listener
 * lives only as long as the view: onViewCreated adds it at most once and onDestroyView removes it
 * and clears the called flag.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.RC_SIGN
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.util.Arrays

class ProfileFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Guards onViewCreated so only one auth state listener is added per view; onDestroyView resets
     * it so a recreated view registers a fresh listener.
     */
    var called = false
    /**
     * Kept so onDestroyView removes exactly the listener that was added; null while no view
     * exists.
     */
    private var authListener: FirebaseAuth.AuthStateListener? = null
    /**
     * Resolved through ProfileFragmentAuthInit on first access and reused by every later call.
     */
    val auth: FirebaseAuth by lazy(ProfileFragmentAuthInit)

    /**
     * Drives the recycler list; showData hands its adapter a complete new list model each time
     * rather than changing single items.
     */
    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        // Uses activity!!, so the adapter must only be created while the fragment is attached to
        // an activity.
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter =
                MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        override fun initAdditional() {
            recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        }

        // Renders at once from the cached user, then reloads the user from the server and may
        // render a second time.
        override fun loadData() {
            super.loadData()
            // Captured before the reload so the callback can compare old and new state; no user
            // counts as not verified.
            val wasVerified = auth.currentUser?.isEmailVerified ?: false
            // repaint once the reloaded user shows a changed verification state
            auth.currentUser?.reload()?.addOnCompleteListener { complete ->
                val cu = auth.currentUser
                // Runs on completion whether or not the reload succeeded. Example: wasVerified
                // false and the reloaded user verified gives a repaint that replaces the
                // verification prompt with the profile fields. The view check keeps a late
                // callback from calling showData, which needs viewLifecycleOwner, after the view
                // is gone.
                if (view != null && (cu == null || wasVerified != cu.isEmailVerified)) showData()
            }
            showData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!called) {
            // Repaints only for a signed-in, verified user; sign-out and unverified states are
            // left to the other showData callers. Firebase also calls the listener right after it
            // is added.
            val listener = FirebaseAuth.AuthStateListener { firebaseAuth ->
                if (auth.currentUser != null && auth.currentUser?.isEmailVerified == true) showData()
            }
            auth.addAuthStateListener(listener)
            authListener = listener
            called = true
        }
    }

    override fun onDestroyView() {
        // Removed before super so no showData call comes from it once viewLifecycleOwner is gone;
        // clearing called lets the next onViewCreated register again.
        authListener?.let { auth.removeAuthStateListener(it) }
        authListener = null
        called = false
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Settings item with a theme-tinted asset icon; when navigator is null the tap does
        // nothing.
        createMenuItem(appContext.getString(R.string.settings), Icon("assets://settings", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()) {
            navigator?.navigateToSettings()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // The title is set only when the host is MainActivity; any other activity keeps its own
        // title.
        val ac = if (activity is MainActivity) activity else null
        ac?.supportActionBar?.title = appContext.getString(R.string.profile)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the result of the sign-in flow started by the log-in button under RC_SIGN.
        if (requestCode == RC_SIGN) {
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode != Activity.RESULT_OK) {
                // Sign in failed
                if (response == null) {
                    context?.let { context -> context.toast(appContext.getString(R.string.logging_interrupt)) }
                } else {
                    if (response.error?.errorCode == ErrorCodes.NO_NETWORK)
                        context?.let { context -> context.toast(getString(R.string.no_internet)) }
                }
            }
            // Repaints after every sign-in outcome, so a successful sign-in moves the screen on to
            // the verification or profile state.
            showData()
        }
    }

    override fun showData() {

        // Skips the rebuild while the fragment is detached from its activity.
        if (!isDetached) {

            // Activity-private preferences hold the street and the flag for the first verification
            // email; when there is no activity they are null, the street reads as empty and
            // nothing is saved.
            val preferences = activity?.getPreferences(Context.MODE_PRIVATE)
            // Scoped to this fragment, so repeated showData calls get the same view model
            // instance.
            val mainViewModel = ViewModelProvider(this).get(CityguideViewModel::class.java)

            // Dropping earlier observers first keeps repeated showData calls from stacking
            // observers that would each rebuild the list on every emission.
            mainViewModel.sectionsDashboard.removeObservers(viewLifecycleOwner)
            // The emitted value is not used; any emission, including the current value delivered
            // on observe if one is set, rebuilds the list from the current auth state.
            mainViewModel.sectionsDashboard.observe(viewLifecycleOwner, Observer { dashboardEvent ->
                if (auth.currentUser != null) {
                    if (auth.currentUser?.isEmailVerified == true) {
                        val listModel = MyDynamicWidgetListModel()
                        listModel.add(W.imageWidget().apply {
                            drawableRes = R.drawable.profil
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            heightPx = getDp(100)
                            paddingTopPx = getDp(40)
                        })
                        // Starts with the account display name, or empty when there is none; edits
                        // go to ProfileFragmentDisplayNameUpdater.
                        listModel.add(W.getEditTextWidget(appContext.getString(R.string.your_name), auth.currentUser?.displayName ?: "", InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE, ProfileFragmentDisplayNameUpdater(this)))
                        listModel.add(W.getEditTextWidget(appContext.getString(R.string.street), preferences?.getString("cz.jalmevel.STREET", "") ?: "", InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE,
                                object : IEditTextDelegate {
                                    // Saves every change with apply, which writes asynchronously,
                                    // whatever the valid flag says.
                                    override fun afterTextChanged(street: String, valid: Boolean) {
                                        if (preferences != null) with(preferences.edit()) {
                                            putString("cz.jalmevel.STREET", street)
                                            apply()
                                        }
                                    }
                                }))
                        w.adapter?.updateData(listModel)
                    } else {
                        // Shown each time this state is rendered, including after every reload.
                        context?.let { context -> context.toast(appContext.getString(R.string.no_verified_email)) }
                        if (preferences != null) {
                            // The flag limits the automatic email to one per preferences store,
                            // because this branch runs on every render of an unverified user;
                            // later emails come only from the resend button.
                            if (!preferences.getBoolean("cz.jalmevel.EMAIL_SENDED", false)) {
                                // The flag is set without waiting for the send to finish, so
                                // whatever the outcome, no further automatic send follows.
                                auth.currentUser!!.sendEmailVerification()
                                if (preferences != null) with(preferences.edit()) {
                                    putBoolean("cz.jalmevel.EMAIL_SENDED", true)
                                    apply()
                                }
                            }
                        }
                        val listModel = MyDynamicWidgetListModel()
                        listModel.add(ImageWidget().apply {
                            drawableRes = R.drawable.profile_add
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            heightPx = getDp(100)
                            paddingTopPx = getDp(40)
                        })
                        listModel.add(TextWidget().apply {
                            text = appContext.getString(R.string.no_verified_email)
                            gravity = Gravity.CENTER
                            textSize = getDp(32f)
                        })
                        listModel.add(TextWidget().apply {
                            gravity = Gravity.CENTER
                            textColor = appContext.getThemeColor(R.attr.subtitleText)
                            text = appContext.getString(R.string.no_verified_email_text)
                        })
                        listModel.add(SpaceWidget().apply {
                            heightPx = getDp(60)
                        })
                        listModel.add(RoundedButtonWidget().apply {
                            fillColor = context?.getETColor(R.color.colorPrimary)
                            textColor = appContext.getETColor(R.color.white)
                            heightPx = getDp(50)
                            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                            roundRadiusPx = getDp(30f)
                            paddingBottomPx = 0
                            // Reloads to pick up a verification made elsewhere, then repaints
                            // whether or not the reload succeeded; the profile fields appear only
                            // if the reloaded user reports isEmailVerified.
                            onClickListener = View.OnClickListener {
                                auth.currentUser?.reload()?.addOnCompleteListener { complete ->
                                    showData()
                                }
                            }


                            text = appContext.getString(R.string.verified)
                        })
                        listModel.add(RoundedButtonWidget().apply {
                            fillColor = context?.getETColor(R.color.white)
                            strokeColor = appContext.getThemeColor(R.color.colorPrimary)
                            strokeWidthPx = getDp(1)
                            textColor = appContext.getThemeColor(R.attr.colorPrimary)
                            heightPx = getDp(50)
                            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                            roundRadiusPx = getDp(30f)
                            paddingBottomPx = getDp(24)
                            onClickListener = View.OnClickListener {
                                // Each outcome gets its own toast: success, rate limiting
                                // (FirebaseTooManyRequestsException) and any other failure.
                                auth.currentUser?.sendEmailVerification()?.addOnCompleteListener {
                                    if (it.isSuccessful) context?.let { context -> context.toast(appContext.getString(R.string.email_sent)) }
                                    else {
                                        if (it.exception is FirebaseTooManyRequestsException)
                                            context?.let { context -> context.toast(appContext.getString(R.string.failed_to_send_email_too_many)) }
                                        else
                                            context?.let { context -> context.toast(appContext.getString(R.string.failed_to_send_email)) }
                                    }
                                }
                            }
                            text = appContext.getString(R.string.send_activation_email)
                        })
                        w.adapter?.updateData(listModel)
                    }
                } else {
                    // Signed-out state: a prompt with a single log-in button.
                    val listModel = MyDynamicWidgetListModel()
                    listModel.add(ImageWidget().apply {
                        drawableRes = R.drawable.profile_add
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        heightPx = getDp(100)
                        paddingTopPx = getDp(40)
                    })
                    listModel.add(TextWidget().apply {
                        text = appContext.getString(R.string.your_profile)
                        gravity = Gravity.CENTER
                        textSize = getDp(32f)
                    })
                    listModel.add(TextWidget().apply {
                        gravity = Gravity.CENTER
                        textColor = appContext.getThemeColor(R.attr.subtitleText)
                        text = appContext.getString(R.string.things_after_log_in)
                    })
                    listModel.add(SpaceWidget().apply {
                        heightPx = getDp(60)
                    })
                    listModel.add(RoundedButtonWidget().apply {
                        fillColor = context?.getETColor(R.color.colorPrimary)
                        textColor = appContext.getETColor(R.color.white)
                        heightPx = getDp(50)
                        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                        roundRadiusPx = getDp(30f)
                        paddingBottomPx = getDp(24)
                        onClickListener = View.OnClickListener {
                            // Starts the FirebaseUI sign-in limited to the email provider; the
                            // result returns to onActivityResult under RC_SIGN.
                            startActivityForResult(
                                    AuthUI.getInstance()
                                            .createSignInIntentBuilder()
                                            .setAvailableProviders(Arrays.asList(AuthUI.IdpConfig.EmailBuilder().build()))
                                            .build(),
                                    RC_SIGN)
                        }
                        text = appContext.getString(R.string.log_in)
                    })
                    w.adapter?.updateData(listModel)
                }
            })
        }
    }


}
