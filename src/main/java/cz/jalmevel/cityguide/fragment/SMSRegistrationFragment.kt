/*
 * Drives an SMS subscription screen: a user registers a phone number and nickname with chosen
 * topics, confirms it with an SMS code, changes topics later, and can delete the registration.
 * showData loads the topic list and picks one of three widget lists from two stored values. With
 * no stored user it shows the registration form, with a user but no code the verify screen, and
 * with both the verified screen. Each screen is built into a new widget list model and given to
 * the adapter, and later handlers read that model to collect the checked topics and the agreement
 * switch. Registration, code check and logout each post one repository request, update
 * CityguidePrefs from the result and call showData again, so the screen follows the new stored
 * state.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CodeVerifyReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationError
import cz.jalmevel.cityguide.preparator.SMSRegistrationReq
import cz.jalmevel.cityguide.preparator.SMSRegistrationResp
import cz.jalmevel.cityguide.preparator.SMSRegistrationTopic
import cz.jalmevel.cityguide.preparator.SMSRegistrationTopics
import cz.jalmevel.cityguide.repository.SMSRegistrationRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.cityguide.widget.SwitchWidget
import cz.jalmevel.cityguide.widget.TopicSwitchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

/**
 * Keeps the registration form widgets as fields, so showRegistration can add the same instances on
 * every render, and isAllSet and registration can read their current text.
 */
class SMSRegistrationFragment : BaseDynamicWidgetFragmentV2() {

    val nameW: EditTextWidget
    val phoneW: EditTextWidget
    val registrationButtonW: RoundedButtonWidget

    /**
     * Resolved from appContext once, at construction; prepareNavigation hands it to the toolbar.
     */
    override var sectionTitle: String = appContext.getString(R.string.sms_registration_title)

    init {
        // Every edit reruns refreshLoginButton, so the registration button follows the form while
        // the user types. The nickname is marked not required and isAllSet ignores it.
        nameW = W.getEditTextWidget(appContext.getString(R.string.nickname), "", 1, 6, object : IEditTextDelegate {
            override fun afterTextChanged(name: String, valid: Boolean) {
                refreshLoginButton()
            }
        })
        nameW.paddingTopPx = getDp(0)
        nameW.required = false

        // The phone is required, and isAllSet only passes when its text is not blank.
        phoneW = W.getEditTextWidget(appContext.getString(R.string.phone), "", 2, 6, object : IEditTextDelegate {
            override fun afterTextChanged(name: String, valid: Boolean) {
                refreshLoginButton()
            }
        })
        phoneW.paddingTopPx = getDp(0)
        phoneW.required = true

        // Built once and reused by every showRegistration render rather than recreated.
        registrationButtonW = RoundedButtonWidget()
        registrationButtonW.fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
        registrationButtonW.textColor = appContext.getETColor(R.color.white)
        registrationButtonW.heightPx = getDp(50)
        registrationButtonW.widthPx = -1
        registrationButtonW.roundRadiusPx = getDp(30f)
        registrationButtonW.onClickListener = View.OnClickListener {
            registration()
        }
        // Starts disabled; only refreshLoginButton turns it on, once isAllSet returns true.
        registrationButtonW.isEnable = false
        registrationButtonW.text = appContext.getString(R.string.registration)
    }

    /**
     * The host must be a MainActivity, since the cast below throws for any other activity.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as MainActivity).showToolbar(title = sectionTitle)
    }

    /**
     * Every call creates a new repository and refetches the topics, including retries from the
     * no-data widget and the reloads after each request further down.
     */
    override fun showData() {
        val data = SMSRegistrationRepository().topics()
        data?.observeOnceWhenFinished(this, observer = { resource ->
            when(resource.status) {
                // Any status other than LOADING first hides the loading state and then goes
                // through the result branches.
                Status.LOADING -> w.showLoading()
                else -> {
                    w.hideLoading()
                    // A SUCCESS only counts when the body has no errorCode; a SUCCESS that carries
                    // an errorCode falls through to the next branch and its message is shown.
                    if(resource.status == Status.SUCCESS && (resource.data as SMSRegistrationTopics?)?.errorCode == null) {
                        // When a successful body has null topics, no branch runs and the widgets
                        // already on screen stay as they were.
                        if((resource.data as SMSRegistrationTopics?)?.topics != null) {
                            val topics = (resource.data as SMSRegistrationTopics?)?.topics!!

                            // Example: userForSMS set and SMSCode null leads to showRegistredUser;
                            // both set leads to showVerifiedUser with the fetched topics.
                            if(CityguidePrefs.userForSMS == null) {
                                // show registration
                                showRegistration(topics)
                            } else {
                                // registered
                                if(CityguidePrefs.SMSCode == null) {
                                    // user is not verified - requested verify code
                                    showRegistredUser()
                                } else {
                                    // user is verified
                                    showVerifiedUser(topics)
                                }
                            }
                        }
                    } else if((resource.data as SMSRegistrationTopics?)?.errorCode != null) {
                        // The server's message and description become the dialog title and text.
                        // The list is then replaced by the retry widget.
                        context?.showOkDialog("${(resource.data as SMSRegistrationTopics?)?.message}", "${(resource.data as SMSRegistrationTopics?)?.description}")
                        showNoData()
                    }else if(resource.status == Status.ERROR_CONNECTION) {
                        context?.showOkDialog(getString(R.string.connection_error), getString(R.string.connection_error_description))
                        showNoData()
                    } else if(resource.status == Status.ERROR || resource.status == Status.ERROR_AUTHORIZATION) {
                        context?.showOkDialog(getString(R.string.error), getString(R.string.unknown_error_description))
                        showNoData()
                    }
                }
            }
        })
    }

    /**
     * Replaces the whole list with a single widget whose click calls showData again, so a failed
     * load can be retried without leaving the screen.
     */
    fun showNoData() {
        val widgets = MyDynamicWidgetListModel()
        val noDataW = NoDataWidget()
        noDataW.onClickListener = View.OnClickListener {
            showData()
        }
        noDataW.iconRes = R.drawable.ic_refresh
        widgets.add(noDataW)

        w.adapter?.updateData(widgets)
    }

    /**
     * Shows the stored user read-only, with one switch per topic, a resend button and a delete
     * button. A switch starts checked when the user's usersTopics holds the same id.
     */
    fun showVerifiedUser(topics: List<SMSRegistrationTopic>) {
        val widgets = MyDynamicWidgetListModel()

        // Read once per render. The click handlers below use this snapshot for phone and nickname,
        // while the switch handler reads CityguidePrefs again on each change.
        val user = CityguidePrefs.userForSMS

        // REFRESH SMS
        val refreshSMSButton = RoundedButtonWidget()
        refreshSMSButton.fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
        refreshSMSButton.textColor = appContext.getETColor(R.color.white)
        refreshSMSButton.heightPx = getDp(50)
        refreshSMSButton.widthPx = -1
        refreshSMSButton.roundRadiusPx = getDp(30f)
        refreshSMSButton.paddingBottomPx = 0
        refreshSMSButton.onClickListener = View.OnClickListener {
            // Sends the stored SMSCode with the user's phone and nickname; sendRegistration adds
            // the switches checked at click time as the topic list.
            sendRegistration(user?.phone ?: "", user?.nickname ?: "", CityguidePrefs.SMSCode)
        }
        // Starts disabled; only the switch handler below can enable it.
        refreshSMSButton.isEnable = false
        refreshSMSButton.text = getString(R.string.refresh_sms)

        widgets.add(W.detailHeaderWidget(getString(R.string.user)))
        val nameTW = W.getEditTextWidget(getString(R.string.name), user?.nickname ?: "", 1, 6)
        nameTW.paddingTopPx = getDp(0)
        nameTW.editable = false
        widgets.add(nameTW)
        val usernameW = W.getEditTextWidget(getString(R.string.phone), user?.phone ?: "", 1, 6)
        usernameW.editable = false
        widgets.add(usernameW)
        for(topic in topics) {
            val existInUser: Boolean = user?.usersTopics?.firstOrNull { it?.id == topic.id } != null
            val topicSwitchW = TopicSwitchWidget(topic)
            topicSwitchW.isChecked = existInUser
            topicSwitchW.backgroundColor = sectionColor
            // Compares the checked switches with the stored topics by id, in both directions.
            // Example: stored {1,2}, checked {2,3}: 3 is new, so the button is enabled. Checked
            // {1,2}: nothing differs, so it is disabled. Checked nothing: size 0 keeps it disabled
            // even though topics were removed.
            topicSwitchW.onCheckedChange = {
                val userCurrentTopics = CityguidePrefs.userForSMS?.usersTopics
                val changedTopicsList = w.adapter?.model?.filterIsInstance<TopicSwitchWidget>()?.filter { it.isChecked }

                var enableRegButton = false
                // a checked topic the user does not have yet
                changedTopicsList?.forEach { newSettingTopic ->
                    val oldSettingTopic = userCurrentTopics?.firstOrNull { it?.id == newSettingTopic.topic?.id }
                    // A checked topic that the stored user lacks counts as a change.
                    if(oldSettingTopic == null) {
                        enableRegButton = true
                    }
                }
                // a topic of the user that is no longer checked
                userCurrentTopics?.forEach { oldSettingTopic ->
                    val newSettingTopic = changedTopicsList?.firstOrNull { it.topic?.id == oldSettingTopic?.id }
                    // A stored topic that is no longer checked also counts as a change.
                    if(newSettingTopic == null) {
                        enableRegButton = true
                    }
                }

                refreshSMSButton.buttonEnable((changedTopicsList?.size ?: 0) > 0 && enableRegButton)
            }
            widgets.add(topicSwitchW)
        }
        widgets.add(refreshSMSButton)

        val logoutButton = RoundedButtonWidget()
        logoutButton.fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
        logoutButton.textColor = appContext.getETColor(R.color.white)
        logoutButton.heightPx = getDp(50)
        logoutButton.widthPx = -1
        logoutButton.roundRadiusPx = getDp(30f)
        logoutButton.paddingBottomPx = 0
        // The confirmation dialog text ends with the phone from the snapshot taken at render time,
        // and the dialog gets a SMSRegistrationFragmentLogoutVerifiedUser built with this fragment
        // as its listener.
        logoutButton.onClickListener = View.OnClickListener {
            context?.showYesNoDialog(getString(R.string.delete_user_data), "${appContext.getString(R.string.delete_user_description_part)} ${user?.phone}?", SMSRegistrationFragmentLogoutVerifiedUser(this))
        }
        logoutButton.isEnable = true
        logoutButton.text = getString(R.string.delete_user_data2)
        widgets.add(logoutButton)

        // Replaces the adapter's whole list, so no widget from the earlier screen remains.
        w.adapter?.updateData(widgets)
    }

    /**
     * Used for a stored user who has no SMS code yet: read-only name and phone, a hint, a button
     * that opens the code dialog, and a delete button.
     */
    fun showRegistredUser() {
        // zobrazime uzivatele a button pro zadani code

        val widgets = MyDynamicWidgetListModel()
        val user = CityguidePrefs.userForSMS

        val nickNameHeader = W.detailHeaderWidget(getString(R.string.user))
        nickNameHeader.paddingBottomPx = getDp(0)
        widgets.add(nickNameHeader)

        // NAME
        val nameTW = W.getEditTextWidget(getString(R.string.name), user?.nickname ?: "", 1, 6)
        nameTW.paddingTopPx = getDp(0)
        nameTW.editable = false
        widgets.add(nameTW)

        // PHONE
        val phoneTW = W.getEditTextWidget(getString(R.string.phone), user?.phone ?: "", 1, 6)
        phoneTW.editable = false
        widgets.add(phoneTW)

        // DESC
        val descriptionW = W.baseTextWidget(getString(R.string.verify_sms_description))
        descriptionW.linespacingMultiplier = 1.5f
        widgets.add(descriptionW)

        // VERIFY BUTTON
        val verifyButton = RoundedButtonWidget()
        verifyButton.fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
        verifyButton.textColor = appContext.getETColor(R.color.white)
        verifyButton.heightPx = getDp(50)
        verifyButton.widthPx = -1
        verifyButton.roundRadiusPx = getDp(30f)
        verifyButton.paddingBottomPx = 0
        verifyButton.onClickListener = View.OnClickListener {
            showCheckCodeDialog()
        }
        verifyButton.isEnable = true
        verifyButton.text = getString(R.string.verify)
        widgets.add(verifyButton)

        // DELETE BUTTON
        val logoutButton = RoundedButtonWidget()
        logoutButton.fillColor = appContext?.getThemeColor(R.attr.colorPrimary)
        logoutButton.textColor = appContext.getETColor(R.color.white)
        logoutButton.heightPx = getDp(50)
        logoutButton.widthPx = -1
        logoutButton.roundRadiusPx = getDp(30f)
        logoutButton.paddingBottomPx = 0
        // Unlike the verified screen, this dialog's listener is a
        // SMSRegistrationFragmentForgetRegisteredUser.
        logoutButton.onClickListener = View.OnClickListener {
            context?.showYesNoDialog(getString(R.string.delete_user_data), "${appContext.getString(R.string.delete_user_description_part)} ${user?.phone}?", SMSRegistrationFragmentForgetRegisteredUser(this))
        }
        logoutButton.isEnable = true
        logoutButton.text = getString(R.string.delete_user_data2)
        widgets.add(logoutButton)

        w.adapter?.updateData(widgets)
    }

    /**
     * showData calls this only when userForSMS is null, so on that path the fields get null text
     * and no topic switch starts checked.
     */
    fun showRegistration(topics: List<SMSRegistrationTopic>) {
        val widgets = MyDynamicWidgetListModel()
        val user = CityguidePrefs.userForSMS

        val descriptionW = W.baseTextWidget(getString(R.string.sms_registration_description))
        descriptionW.paddingBottomPx = 0
        descriptionW.linespacingMultiplier = 1.5f
        widgets.add(descriptionW)

        // Sets the field widgets' text on every render, so text typed earlier is overwritten by
        // the stored values.
        nameW.textValue = user?.nickname
        nameW.editable = true
        widgets.add(nameW)

        phoneW.textValue = user?.phone
        phoneW.editable = true
        widgets.add(phoneW)

        // The asterisk marks the topic choice as needed: isAllSet requires at least one checked
        // topic switch.
        val topicsHeader = W.detailHeaderWidget("${appContext.getString(R.string.choose_favorite_cat)} *")
        topicsHeader.linespacingMultiplier = 1.5f
        topicsHeader.paddingBottomPx = getDp(10)
        topicsHeader.paddingTopPx = getDp(32)
        widgets.add(topicsHeader)
        for(topic in topics) {
            val existInUser: Boolean = user?.usersTopics?.firstOrNull { it?.id == topic.id } != null
            val topicSwitchW = TopicSwitchWidget(topic)
            topicSwitchW.isChecked = existInUser
            topicSwitchW.backgroundColor = sectionColor
            // Each toggle checks the form again and updates the registration button.
            topicSwitchW.onCheckedChange = {
                refreshLoginButton()
            }
            widgets.add(topicSwitchW)
        }

        val agreements = W.baseTextWidget(appContext.getString(R.string.sms_registration_agreements_description))
        agreements.linespacingMultiplier = 1.5f
        agreements.paddingBottomPx = getDp(0)
        widgets.add(agreements)

        val agreementsSwitch = SwitchWidget()
        // isAllSet finds the agreement switch among the SwitchWidget items by this id; the literal
        // matches AGREEMENTS_CUSTOM_ID.
        agreementsSwitch.customId = "AGREEMENTS_CUSTOM_ID"
        agreementsSwitch.title = getString(R.string.agree_with_conditions)
        // Starts unchecked on every render, so the button stays disabled until the user agrees
        // again.
        agreementsSwitch.isChecked = false
        agreementsSwitch.backgroundColor = sectionColor
        agreementsSwitch.onCheckedChange = {
            refreshLoginButton()
        }
        widgets.add(agreementsSwitch)
        widgets.add(registrationButtonW)

        w.adapter?.updateData(widgets)
    }

    /**
     * Sends the form's phone and nickname with a null code; sendRegistration collects the checked
     * topics from the adapter model itself. Null field text is sent as an empty string.
     */
    fun registration() {
        var selectedTopics = ""
        (w.adapter?.model?.filterIsInstance<TopicSwitchWidget>())?.forEach {
            if(it.isChecked) {
                selectedTopics = if(selectedTopics == "") "${it.topic.id}" else "$selectedTopics,${it.topic.id}"
            }
        }

        sendRegistration(phoneW.textValue ?: "", nameW.textValue ?: "", null)
    }

    /**
     * Asks for the SMS code in an AlertDialog. The positive button posts codeVerify with the
     * stored phone and the typed code, then handles the result like the other requests.
     */
    fun showCheckCodeDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val frameView: FrameLayout
        val frameEt: EditText

        frameEt = EditText(requireContext())
        frameView = FrameLayout(requireContext())
        frameView.addView(frameEt)
        // The FrameLayout wrapper exists to give the EditText 20dp of horizontal padding inside
        // the dialog.
        frameView.setPadding(getDp(20), 0, getDp(20), 0)

        frameEt.hint = getString(R.string.code)

        builder.setTitle(getString(R.string.verify))
        builder.setMessage(getString(R.string.sms_code_description))
        builder.setView(frameView)
        builder.setPositiveButton(getString(R.string.verify)) { dialog: DialogInterface?, which: Int ->
            val smsCode = frameEt.text.toString()
            // The phone falls back to an empty string when no user is stored.
            val req = CodeVerifyReq(CityguidePrefs.userForSMS?.phone ?: "", smsCode)

            val data = SMSRegistrationRepository().codeVerify(req)
            data?.observeOnceWhenFinished(this, observer = { resource ->
                when(resource.status) {
                    Status.LOADING -> w.showLoading()
                    else -> w.hideLoading()
                }
                if(resource.status == Status.SUCCESS && (resource.data as SMSRegistrationResp?)?.errorCode == null) {
                    (resource.data as SMSRegistrationResp?)?.user?.let {
                        // Storing SMSCode next to the returned user is what makes the next
                        // showData choose the verified screen.
                        CityguidePrefs.userForSMS = it
                        CityguidePrefs.SMSCode = smsCode
                        appContext.toast(getString(R.string.successfully_verified))
                        showData()
                    }
                } else if((resource.data as SMSRegistrationResp?)?.errorCode != null) {
                    // Example: errorCode 403 clears only the code, so showData shows the verify
                    // screen again; 404 clears both values, leading back to the registration form.
                    // For any errorCode the server's message dialog follows.
                    if((resource.data as SMSRegistrationResp?)?.errorCode == 403) {
                        CityguidePrefs.SMSCode = null
                        showData()
                    } else if((resource.data as SMSRegistrationResp?)?.errorCode == 404) {
                        CityguidePrefs.SMSCode = null
                        CityguidePrefs.userForSMS = null
                        showData()
                    }
                    context?.showOkDialog("${(resource.data as SMSRegistrationResp?)?.message}", "${(resource.data as SMSRegistrationResp?)?.description}")
                }else if(resource.status == Status.ERROR_CONNECTION) {
                    context?.showOkDialog(getString(R.string.connection_error), getString(R.string.connection_error_description))
                } else if(resource.status == Status.ERROR || resource.status == Status.ERROR_AUTHORIZATION) {
                    context?.showOkDialog(getString(R.string.error), getString(R.string.unknown_error_description))
                }
            })
        }
        builder.setNegativeButton(appContext.getString(R.string.cancel)) { dialog: DialogInterface?, which: Int -> }

        // show() must come before getButton, because an AlertDialog has no button views until it
        // has been created; before that, getButton returns null.
        val alertDialog = builder.show()

        val positiveButton: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.isEnabled = false // disable positive button by default

        // The watcher gets the positive button, so text typed into the code field can change its
        // enabled state.
        frameEt.addTextChangedListener(SMSRegistrationFragmentCheckCodeTextWatcher(positiveButton))
    }

    fun refreshLoginButton() {
        // Called by the text delegates and by the topic and agreement switches, so the
        // registration button follows the current form state.
        registrationButtonW.buttonEnable(isAllSet())
    }

    /**
     * Needs a non-blank phone, at least one checked topic switch and the checked agreement switch.
     * Example: phone "  " makes isNotBlank false, so the result is false. The nickname is never
     * checked.
     */
    fun isAllSet(): Boolean {
        // An adapter or model that is null yields false through the elvis fallback, so the button
        // stays disabled.
        val isTopicSelected = (w.adapter?.model?.filterIsInstance<TopicSwitchWidget>())?.any { it.isChecked } ?: false
        val isAgreementsChecked = (w.adapter?.model?.filterIsInstance<SwitchWidget>())?.any { it.isChecked && it.customId == AGREEMENTS_CUSTOM_ID } ?: false
        val isPhone = phoneW.textValue?.isNotBlank() ?: false

        return isPhone && isTopicSelected && isAgreementsChecked
    }

    companion object {
        const val AGREEMENTS_CUSTOM_ID = "AGREEMENTS_CUSTOM_ID"
    }

    /**
     * Builds the topic list from the switches currently in the adapter model, so it works for the
     * registration form and for the verified screen.
     */
    fun sendRegistration(phone: String, name: String, code: String?) {
        var selectedTopics = ""
        (w.adapter?.model?.filterIsInstance<TopicSwitchWidget>())?.forEach {
            if(it.isChecked) {
                // Joins ids with commas in list order. Example: checked ids 3 and 7 give "3,7"; no
                // checked switch gives "".
                selectedTopics = if(selectedTopics == "") "${it.topic.id}" else "$selectedTopics,${it.topic.id}"
            }
        }

        val req = SMSRegistrationReq(phone = phone, nickname = name, topics = selectedTopics, code = code)
        val data = SMSRegistrationRepository().registration(req)
        data.observeOnceWhenFinished(this, observer = { resource ->
            when(resource.status) {
                Status.LOADING -> w.showLoading()
                else -> w.hideLoading()
            }
            if(resource.status == Status.SUCCESS && (resource.data as SMSRegistrationResp?)?.errorCode == null) {
                (resource.data as SMSRegistrationResp?)?.user?.let {
                    // Only the user is stored; SMSCode is left as it was. After a first
                    // registration (code null) showData therefore shows the verify screen.
                    CityguidePrefs.userForSMS = it
                    showData()
                }
            } else if((resource.data as SMSRegistrationResp?)?.errorCode != null) {
                // errorCode 403 clears the stored code before reloading. For any errorCode the
                // dialog shows the server message under a generic error title.
                if((resource.data as SMSRegistrationResp?)?.errorCode == 403) {
                    // Ocisti SMS Code
                    CityguidePrefs.SMSCode = null
                    showData()
                }
                context?.showOkDialog(getString(R.string.error),"${(resource.data as SMSRegistrationResp?)?.message}")
            } else if(resource.status == Status.ERROR_CONNECTION) {
                context?.showOkDialog(getString(R.string.connection_error), getString(R.string.connection_error_description))
            } else if(resource.status == Status.ERROR || resource.status == Status.ERROR_AUTHORIZATION) {
                context?.showOkDialog(getString(R.string.error), getString(R.string.unknown_error_description))
            }
        })
    }

    /**
     * Sends the stored phone and code. On success both stored values are cleared, so showData
     * returns to the registration form.
     */
    fun sendLogout() {
        val user = CityguidePrefs.userForSMS
        val smsCode = CityguidePrefs.SMSCode
        val req = CodeVerifyReq(user?.phone, smsCode)

        val data = SMSRegistrationRepository().logout(req)
        data?.observeOnceWhenFinished(this, observer = { resource ->
            when(resource.status) {
                Status.LOADING -> w.showLoading()
                else -> w.hideLoading()
            }
            if(resource.status == Status.SUCCESS && (resource.data as SMSRegistrationError?)?.errorCode == null) {
                CityguidePrefs.userForSMS = null
                CityguidePrefs.SMSCode = null
                showData()
            } else if((resource.data as SMSRegistrationError?)?.errorCode != null) {
                // errorCode 401 clears only the code, which leads to the verify screen; 404 clears
                // both values. The server's message dialog is shown in every errorCode case.
                if((resource.data as SMSRegistrationError?)?.errorCode == 401) {
                    CityguidePrefs.SMSCode = null
                    showData()
                } else if((resource.data as SMSRegistrationError?)?.errorCode == 404) {
                    CityguidePrefs.SMSCode = null
                    CityguidePrefs.userForSMS = null
                    showData()
                }
                context?.showOkDialog("${(resource.data as SMSRegistrationError?)?.message}", "${(resource.data as SMSRegistrationError?)?.description}")
            }else if(resource.status == Status.ERROR_CONNECTION) {
                context?.showOkDialog(getString(R.string.connection_error), getString(R.string.connection_error_description))
            } else if(resource.status == Status.ERROR || resource.status == Status.ERROR_AUTHORIZATION) {
                context?.showOkDialog(getString(R.string.error), getString(R.string.unknown_error_description))
            }
        })
    }
}
