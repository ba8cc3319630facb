/*
 * Builds the eshop profile screen as a list model of widgets and hands it to the fragment's
 * adapter. Without a stored NiaPrefs token, it shows a login prompt and a button that opens the
 * registration dialog. With a token, it lists the user's name, email, birth date and address, then
 * adds a logout button. When the provider base URL matches, it also adds a delete-payments button.
 * Both of these buttons open yes/no dialogs whose "yes" action is handled by LogoutDialogListener
 * or DeleteDemoDialogListener. Each listener receives this fragment, for its loading indicator and
 * navigation, and the pressed button, for its toast.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.view.Gravity
import android.view.ViewGroup

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.EtColorRes
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

class EshopProfilFragment : BaseDynamicWidgetFragmentV2(false) {
    override var sectionTitle = "Eshop - profil"

    /**
     * Builds a fresh model on every call, so the screen shows whatever NiaPrefs holds at that
     * moment; the base class's showData runs first.
     */
    override fun showData() {
        super.showData()

        val model = MyDynamicWidgetListModel()
        // The presence of the token alone decides between the login prompt and the profile view;
        // its contents are not checked here.
        if (NiaPrefs.niaJWTTokenRes == null) {
            W.baseTextWidget("Pro přehled položek/poplatků je potřeba přihlášení přes narodní identitu občana.").apply {
                paddingTopPx = getDp(32)
                gravity = Gravity.CENTER
            }.let { model.add(it) }

            RoundedButtonWidget().apply {
                // If the fragment has no context, the fill colour stays null and the widget keeps
                // its default fill.
                fillColor = context?.let { it.getThemeColor(R.attr.colorPrimary) }
                textColor = appContext.getETColor(R.color.white)
                heightPx = getDp(50)
                widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                roundRadiusPx = getDp(30f)
                paddingBottomPx = getDp(24)
                text = "Přihlásit"
                onClickListener = View.OnClickListener {
                    // Opens the dialog in this fragment's own child fragment manager, so it is
                    // attached to the profile screen.
                    EshopRegistrationFragment.showDialog(childFragmentManager)
                }
            }.let { model.add(it) }
        } else {
            // Reads the token once into a local; each row below is added only when its user field
            // is non-null, so missing data drops that row instead of showing a blank one.
            val niaJWTTokenRes = NiaPrefs.niaJWTTokenRes
            niaJWTTokenRes?.user?.name?.let { name ->
                W.basicButtonWidget().apply {
                    iconUrl = "assets://obcanka"
                    tintColor = context?.let { it.getThemeColor(R.attr.colorPrimary) }
                    hideArrow = true
                    textColor = R.color.black.EtColorRes()
                    title = name
                }.let { model.add(it) }
            }
            niaJWTTokenRes?.user?.email?.let { email ->
                W.basicButtonWidget().apply {
                    iconUrl = "assets://obalka"
                    tintColor = context?.let { it.getThemeColor(R.attr.colorPrimary) }
                    hideArrow = true
                    textColor = R.color.black.EtColorRes()
                    title = email
                }.let { model.add(it) }
            }
            niaJWTTokenRes?.user?.dateOfBirth?.let { dateOfBirth ->
                W.basicButtonWidget().apply {
                    iconUrl = "assets://kalendar"
                    tintColor = context?.let { it.getThemeColor(R.attr.colorPrimary) }
                    hideArrow = true
                    textColor = R.color.black.EtColorRes()
                    // The stored date is parsed with the eshop year-month-day format and then
                    // shown in day.month.year form; if parsing fails, the title is empty rather
                    // than the raw value.
                    title = dateOfBirth.toDate(FormatterUtils.FMT_YYYY_MM_DD_ESHOP)
                        ?.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE) ?: ""
                }.let { model.add(it) }
            }
            niaJWTTokenRes?.user?.address?.let { address ->
                val street = if (address.thoroughfare.isNullOrEmpty()) address.area else address.thoroughfare
                W.basicButtonWidget().apply {
                    iconUrl = "assets://mesto"
                    tintColor = context?.let { it.getThemeColor(R.attr.colorPrimary) }
                    hideArrow = true
                    textColor = R.color.black.EtColorRes()
                    // Two-line title: street and locator designator, then a line break, then post
                    // name and post code.
                    title = "${street ?: ""} ${address.locatorDesignator} \n${address.postName}, ${address.post_code}"
                }.let { model.add(it) }
            }

            RoundedButtonWidget().apply {
                fillColor = context?.let { it.getThemeColor(R.attr.colorPrimary) }
                textColor = appContext.getETColor(R.color.white)
                heightPx = getDp(50)
                widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                roundRadiusPx = getDp(30f)
                paddingBottomPx = getDp(24)
                text = "Odhlásit"
                // The button itself goes to the listener, which anchors its toast on it.
                val widget = this
                onClickListener = View.OnClickListener {
                    context?.showYesNoDialog(
                        "Odhlášení",
                        "Opravdu se chcete odhlásit?",
                        LogoutDialogListener(this@EshopProfilFragment, widget)
                    )
                }
            }.let { model.add(it) }

            // Deleting payments is offered only when running against the demo backend
            if (RC.nia.serviceProviderBaseUrl.contains("demo.vendor.example")) {
                // A separator sets the destructive test action apart from the logout button.
                W.separatorWidget().apply {
                    backgroundColor = appContext.getETColor(R.color.grayDelimiter)
                }.let { model.add(it) }
                RoundedButtonWidget().apply {
                    fillColor = context?.let { it.getETColor(R.color.white) }
                    textColor = appContext.getETColor(R.color.grayDelimiter)
                    heightPx = getDp(50)
                    widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    roundRadiusPx = getDp(30f)
                    strokeColor = appContext.getETColor(R.color.grayDelimiter)
                    strokeWidthPx = getDp(1)
                    paddingTopPx = getDp(24)
                    paddingBottomPx = getDp(24)
                    text = "Smazat platby"
                    val widget = this
                    onClickListener = View.OnClickListener {
                        context?.showYesNoDialog(
                            "Smazat platby",
                            "Opravdu se chcete smazat veškeré platby pro testovací účely?",
                            DeleteDemoDialogListener(this@EshopProfilFragment, widget)
                        )
                    }
                }.let { model.add(it) }
            }
        }
        // If the adapter is null, the built model is not shown.
        w.adapter?.updateData(model)
    }
}
