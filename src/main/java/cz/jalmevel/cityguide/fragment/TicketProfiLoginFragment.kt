/*
 * Shows one of two widget lists, chosen by whether TicketProfiPrefs holds a stored login response:
 * a read-only profile with a sign-out button, or an email and password form with a login button.
 * Form edits are posted into the fragment's view model, whose sendButtonEnable value drives the
 * login button's enabled state. Pressing login sends the view model's current credentials through
 * TicketRepository, stores a successful response in TicketProfiPrefs and rebuilds the list.
 * Signing out clears that stored response and rebuilds the list again, so the prefs response is
 * the single switch between the two screens.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.viewModel.TicketProfiLoginVIewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.dp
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

class TicketProfiLoginFragment : BaseDynamicWidgetFragmentV2(false)
{
    /**
     * Used by prepareNavigation both for the toolbar and for the action bar title.
     */
    override var sectionTitle = "Ticketing Profi"

    /**
     * Scoped to this fragment through ViewModelProvider(this), so the typed login, password and
     * button state live as long as the fragment's view model does, not just the current list of
     * widgets.
     */
    val ticketDetailViewModel: TicketProfiLoginVIewModel by lazy {
        ViewModelProvider(this).get(TicketProfiLoginVIewModel::class.java)
    }

    companion object {
        fun newInstance() = TicketProfiLoginFragment()
    }

    ///region SECTION WIDGETS

    var sendButtonWidget: RoundedButtonWidget? = null

    ///endregion SECTION WIDGETS ------------------------------------------------------------------

    override val w = object : BaseWidgetProvider2()
    {
        // activity!! throws if the adapter is created while the fragment is not attached to an
        // activity.
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(
            activity!!,
            MyMapperContext()
        )

        // Builds the first list through showData, then starts observing the enable flag. The
        // observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. If
        // sendButtonEnable is null, no observer is registered.
        override fun loadData()
        {
            super.loadData()
            showData()

            // Enable the login button only while the view model allows sending
            ticketDetailViewModel.sendButtonEnable?.observe(viewLifecycleOwner, Observer {

                (adapter?.model?.getByStringId("LOGIN_BUTTON") as? RoundedButtonWidget)?.run {
                    // The button is looked up by its string id each time, so it reaches the widget
                    // from the current list. When the profile list is shown there is no
                    // LOGIN_BUTTON, the cast yields null and the change is ignored.
                    buttonEnable(it)
                }

            })

        }


    }


    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)


    }

    /**
     * The first cast tolerates another activity type, but the second is a hard cast and throws
     * ClassCastException if the host is not MainActivity.
     */
    override fun prepareNavigation(activity: FragmentActivity)
    {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(
            sectionColor,
            sectionTitle,
            true
        )

        (activity as MainActivity).run {
            supportActionBar?.title =
                sectionTitle
            handleBottomNavigation(false)

        }

    }

    /**
     * Rebuilds the entire list on every call and replaces the adapter data. It is called from
     * loadData, after a successful login and after sign-out.
     */
    override fun showData()
    {
        super.showData()

        val model = MyDynamicWidgetListModel()

        // Už je přihlášen
        TicketProfiPrefs.getResponse()?.also {

            model.add(
                EditTextWidget("NAME").apply {
                    textValue = it.data?.firstName
                    hint = "Jméno"
                    clickable = false
                    editable = false
                }
            )

            model.add(
                EditTextWidget("EMAIL2").apply {
                    textValue = it.data?.email
                    hint = "Email"
                    clickable = false
                    editable = false
                }
            )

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
                    heightPx = 20.dp
                    drawableRes = R.drawable.icon_professional_hexagon_00
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
            )

            model.add(
                RoundedButtonWidget("SIGN_OUT_BUTTON").apply {
                    fillColor = appContext?.getETColor(cz.jalmevel.et_kutils.R.color.colorPrimary)
                    textColor = appContext.getETColor(R.color.white)

                    heightPx = 50.dp
                    widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    roundRadiusPx = 30f.dp

                    paddingBottomPx = 24.dp

                    // Clearing the stored response makes the next showData take the login branch.
                    // For example, signed in, then tapping sign out: prefs become null and the
                    // form appears.
                    onClickListener = View.OnClickListener {
                        TicketProfiPrefs.setResponse(null)
                        showData()
                    }
                    text = "Odhlásit"
                    bgColor = appContext.getETColor(R.color.transparent)

                }
            )


        // Login
        } ?: run {

            model.add(
                EditTextWidget("EMAIL").apply {
                    hint = "Email"
                    imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
                    textChangedDelegate = object :  IEditTextDelegate
                    {
                        override fun afterTextChanged(textNew: String, isTextValid: Boolean)
                        {
                            // postValue hands the text to the main thread later, so the view model
                            // does not hold the new text until that dispatch runs.
                            ticketDetailViewModel.login.postValue(textNew)
                        }
                    }
                }
            )

            model.add(
                EditTextWidget("PASSWORD").apply {
                    hint = "Heslo"
                    imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
                    inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    textChangedDelegate = object :  IEditTextDelegate
                    {
                        override fun afterTextChanged(textNew: String, isTextValid: Boolean)
                        {
                            ticketDetailViewModel.password.postValue(textNew)
                        }
                    }
                }
            )


            model.add(
                RoundedButtonWidget("LOGIN_BUTTON").apply {
                    fillColor = appContext?.getETColor(cz.jalmevel.et_kutils.R.color.colorPrimary)
                    textColor = appContext.getETColor(R.color.white)

                    heightPx = 50.dp
                    widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    roundRadiusPx = 30f.dp

                    paddingBottomPx = 24.dp

                    // Only the value present when the list is built is used here. A null flag or
                    // null value counts as disabled, and later changes arrive through the observer
                    // in loadData.
                    isEnable = ticketDetailViewModel.sendButtonEnable?.value == true
                    onClickListener = View.OnClickListener {
                        login()
                    }
                    text = "Přihlásit"
                    bgColor = appContext.getETColor(R.color.transparent)

                }
            )

        }

        w.adapter?.updateData(model)

    }


    /**
     * Reads whatever the view model holds at tap time. A field that was never edited sends null
     * for email or password.
     */
    fun login() {

        val ticketProfilLogin = TicketProfiLoginReq(
            user = TicketUser(
                email = ticketDetailViewModel.login?.value,
                password = ticketDetailViewModel.password?.value

            )
        )

        val dataLiveData = TicketRepository.loginTicketingProfi(ticketProfilLogin)
        // LOADING shows the provider's loading indicator. Every other status hides it before the
        // result is handled.
        dataLiveData.observeOnceWhenFinished(
            viewLifecycleOwner,
            { observerResource ->

                if(observerResource.status == Status.LOADING) {

                    w.showLoading()

                } else {

                    w.hideLoading()

                    // On SUCCESS, the list is rebuilt only when data is a TicketProfiLoginRes. The
                    // success toast is shown even when it is not.
                    if(observerResource.status == Status.SUCCESS){
                        (observerResource.data as? TicketProfiLoginRes)?.also {

                            TicketProfiPrefs.setResponse(it)
                            showData()
                        }
                        toast("Úspěšně přihlášen")
                    } else {
                        // On failure, the dialog shows the error text from the response when one
                        // is present, otherwise the fixed fallback message.
                        context?.showOkDialog("Chyba",(observerResource.data as? TicketProfiLoginRes)?.error ?: "Neúspěšné přihlášení" )
                    }
                }
            }
         )
    }


    override fun onDestroyView()
    {
        super.onDestroyView()
    }
}
