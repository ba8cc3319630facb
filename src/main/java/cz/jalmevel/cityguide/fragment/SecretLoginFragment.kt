/*
 * Shows either a sign-in form or a signed-in summary for the ticketing profile, depending on
 * whether TicketProfiPrefs holds a stored login response. Typing in the email and password fields
 * posts the text into the fragment-scoped view model, and the view model's sendButtonEnable value
 * drives the login button's enabled state. Pressing the button sends the current credentials
 * through TicketRepository. On success the response is stored and the list is rebuilt, and on
 * failure an error dialog appears. Signing out clears the stored response and rebuilds the list,
 * so showData is the single place that decides which layout appears.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.viewModel.TicketProfiLoginVIewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes
import cz.jalmevel.et_kutils.tickets.TicketUser
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class SecretLoginFragment : BaseDynamicWidgetFragmentV2(false) {
    companion object {
        fun newInstance() = SecretLoginFragment()
    }

    /**
     * Used by prepareNavigation for both the toolbar and the action bar title.
     */
    override var sectionTitle: String = "Skryté přihlášení"

    var sendButtonWidget: RoundedButtonWidget? = null

    /**
     * Scoped to this fragment, so the typed login and password outlive each rebuild of the widget
     * list by showData.
     */
    val ticketDetailViewModel: TicketProfiLoginVIewModel by lazy {
        ViewModelProvider(this).get(TicketProfiLoginVIewModel::class.java)
    }

    /**
     * The adapter and loading indicator used by showData and login come from this provider.
     */
    override val w: BaseWidgetProvider2 = object: BaseWidgetProvider2() {
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        }

        // Builds the list first and then starts observing, so the observer's lookup has a model to
        // search.
        override fun loadData() {
            super.loadData()
            showData()

            // Keep the login button's enabled state in sync with the view model
            ticketDetailViewModel?.sendButtonEnable?.observe(viewLifecycleOwner, Observer {
                // The button is looked up by id on every change because showData swaps in a new
                // model. When signed in there is no LOGIN_BUTTON, the lookup gives null, and the
                // change is ignored.
                val sendButton = (adapter?.model?.getByStringId("LOGIN_BUTTON") as? RoundedButtonWidget)
                sendButton?.buttonEnable(it)
            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Shows the toolbar with this section's colour and title and hides the bottom navigation.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as MainActivity).supportActionBar?.title = sectionTitle
        (activity as MainActivity).handleBottomNavigation(false)
    }

    /**
     * Rebuilds the whole model from scratch on every call, so any widget state not held in the
     * view model or prefs is lost.
     */
    override fun showData() {
        super.showData()
        val model = MyDynamicWidgetListModel()
        val ticketData = TicketProfiPrefs.getResponse()

        // A stored response means signed in: name and email are shown read-only from its data, and
        // either may be null.
        if (ticketData != null) {
            model.add(
                EditTextWidget("NAME").apply {
                    textValue = ticketData.data?.firstName
                    hint = "Jméno"
                    clickable = false
                    editable = false
                }
            )
            model.add(
                EditTextWidget("EMAIL2").apply {
                    textValue = ticketData.data?.email
                    hint = "Email"
                    clickable = false
                    editable = false
                }
            )
            // The info text and icon appear only when RC.ticketing.hasProfi is true.
            if (RC.ticketing.hasProfi) {
                model.add(
                    TextWidget("INFO").apply {
                        text = "Jste přihlášeni. Pro přístup do Ticketingu Profi použijte nové tlačítko v sekci Závady."
                        paddingBottomPx = 0
                        gravity = Gravity.CENTER
                    }
                )
                model.add(
                    ImageWidget().apply {
                        paddingTopPx = 0
                        paddingBottomPx = 0
                        heightPx = getDp(20)
                        drawableRes = R.drawable.icon_professional_hexagon_00
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
                )
            }
            model.add(
                RoundedButtonWidget("SIGN_OUT_BUTTON").apply {
                    fillColor = appContext?.getETColor(cz.jalmevel.et_kutils.R.color.colorPrimary)
                    textColor = appContext.getETColor(R.color.white)
                    heightPx = getDp(50)
                    widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    roundRadiusPx = getDp(30f)
                    paddingBottomPx = getDp(24)
                    // Clearing the stored response before calling showData makes the rebuild take
                    // the sign-in branch.
                    onClickListener = View.OnClickListener {
                        TicketProfiPrefs.setResponse(null)
                        showData()
                    }
                    text = "Odhlásit"
                    bgColor = appContext.getETColor(R.color.transparent)
                }
            )
        } else {
            model.add(
                EditTextWidget("EMAIL").apply {
                    hint = "Email"
                    imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
                    // Each edit is posted to the view model. postValue applies the value later on
                    // the main thread, and login reads the value that has been applied by then.
                    textChangedDelegate = object: IEditTextDelegate {
                        override fun afterTextChanged(textNew: String, valid: Boolean) {
                            ticketDetailViewModel.login.postValue(textNew)
                        }
                    }
                }
            )
            model.add(
                EditTextWidget("PASSWORD").apply {
                    hint = "Heslo"
                    imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
                    // Combining the text class with the password variation makes the field mask
                    // its input.
                    inputTypeEditText = EditorInfo.TYPE_TEXT_VARIATION_PASSWORD or EditorInfo.TYPE_CLASS_TEXT
                    textChangedDelegate = object: IEditTextDelegate {
                        override fun afterTextChanged(textNew: String, valid: Boolean) {
                            ticketDetailViewModel.password.postValue(textNew)
                        }
                    }
                }
            )
            model.add(
                RoundedButtonWidget("LOGIN_BUTTON").apply {
                    fillColor = appContext?.getETColor(cz.jalmevel.et_kutils.R.color.colorPrimary)
                    textColor = appContext.getETColor(R.color.white)
                    heightPx = getDp(50)
                    widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    roundRadiusPx = getDp(30f)
                    paddingBottomPx = getDp(24)
                    // Sets the initial state from the view model's current value, or false if it
                    // has none. Later changes arrive through the observer set up in loadData.
                    isEnable = ticketDetailViewModel.sendButtonEnable?.value ?: false
                    onClickListener = View.OnClickListener {
                        login()
                    }
                    text = "Přihlásit"
                    bgColor = appContext.getETColor(R.color.transparent)
                }
            )
        }
        // If the adapter is null, the new model is not shown.
        w.adapter?.updateData(model)
    }

    /**
     * The request uses the view model's current values, which are null for a field that was never
     * edited.
     */
    fun login() {
        val req = TicketProfiLoginReq(TicketUser(ticketDetailViewModel.login.value, ticketDetailViewModel.password.value))
        val t = TicketRepository.loginTicketingProfi(req)
        t.observeOnceWhenFinished(viewLifecycleOwner) { res ->
            if (res.status == Status.LOADING) {
                w.showLoading()
            } else {
                w.hideLoading()

                // On SUCCESS with data that is not a TicketProfiLoginRes, the toast still shows,
                // but nothing is stored and the list stays on the form.
                if (res.status == Status.SUCCESS) {
                    val data = (res.data as? TicketProfiLoginRes)
                    if (data != null) {
                        TicketProfiPrefs.setResponse(data)
                        showData()
                    }
                    toast("Úspěšně přihlášen")
                } else {
                    // Uses the response's error text when the data is a TicketProfiLoginRes with a
                    // non-null error, otherwise a fixed message. No dialog appears if the fragment
                    // has no context.
                    context?.showOkDialog("Chyba", (res.data as? TicketProfiLoginRes)?.error ?: "Neúspěšné přihlášení")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
