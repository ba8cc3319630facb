/*
 * Shows the detail of one card passed in the fragment arguments, behind a national-identity
 * registration and a local PIN. showData picks the stage: PIN setup, PIN entry, a login prompt, or
 * the secured content. success and registrationDone both call showData again, so a finished dialog
 * moves the user on to the next stage. showSecuredData observes the repository result and rebuilds
 * the whole widget list on each emission, so the card, QR button, modules, access history and text
 * blocks follow the latest status. Pull-to-refresh re-runs the same flow.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.view.View
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.EshopRegistrationFragment
import cz.jalmevel.cityguide.fragment.IEshopRegistrationDelegate
import cz.jalmevel.cityguide.fragment.ISecurity
import cz.jalmevel.cityguide.fragment.PinDialogFragment
import cz.jalmevel.cityguide.fragment.SetPinDialogFragment
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.model.CardRes
import cz.jalmevel.cityguide.preparator.NiaRegistrationException
import cz.jalmevel.cityguide.preparator.NoRegistrationException
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.ErrorUtils
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.sp
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.util.Locale

/**
 * Implements ISecurity and IEshopRegistrationDelegate so that the success and registrationDone
 * callbacks can restart the flow through showData.
 */
class CardDetailFragment : BaseDynamicWidgetFragmentV2(false), ISecurity, IEshopRegistrationDelegate {

    companion object {
        const val CARD = "CARD"
        /**
         * The card must be stored in the arguments under CARD; showSecuredData reads it back from
         * there and does nothing if it is absent.
         */
        fun newInstance(card: Card): CardDetailFragment {
            val f = CardDetailFragment()
            val b = Bundle()
            b.putParcelable(CARD, card)
            f.arguments = b
            return f
        }
    }

    override var sectionTitle: String = "Detail"

    override fun prepareNavigation(activity: FragmentActivity) {
        // The section colour is read from the theme attribute every time navigation is prepared,
        // before it is handed to the toolbar.
        sectionColor = appContext.getThemeColor(R.attr.primaryEtColor)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.hideStatusBar(false)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so every swipe restarts the whole decision flow in showData, not
        // only the data load.
        w.swipeToRefresh { showData() }
    }

    override fun showData(){
        super.showData()

        val auth = CityguidePrefs.isAuthorized()
        val nia = NiaPrefs.niaRegRes != null
        // A registration without a stored PIN forces PIN setup first; the early return skips the
        // auth check, so no data and no PIN prompt appear until a PIN exists.
        if (nia && CityguidePrefs.pin.isNullOrBlank()) {
            SetPinDialogFragment.showDialog(childFragmentManager)
            return
        }
        // With a registration and a PIN, an authorized user goes straight to the secured data and
        // anyone else gets the PIN dialog; only the unregistered branch stops the spinner here,
        // because showSecuredData sets it from the load status.
        if (nia && auth) {
            showSecuredData()
        } else if (nia) {
            PinDialogFragment.showDialog(childFragmentManager)
        } else {
            showRegistration()
            w.swipeLayout?.isRefreshing = false
        }
    }

    /**
     * Replaces the list with a header whose action opens the registration dialog, plus a centered
     * notice that login through national identity is required.
     */
    fun showRegistration(){
        val model = MyDynamicWidgetListModel()
        val header = W.listHeaderWidget("Karta",true,0,"Přihlásit"){
            EshopRegistrationFragment.showDialog(childFragmentManager)
        }
        header.paddingTopPx = 16.dp
        model.add(header)
        val text = W.baseTextWidget("Pro přehled položek je potřeba přihlášení přes národní identitu občana.")
        text.paddingTopPx = 32.dp
        text.gravity = Gravity.CENTER
        model.add(text)
        w.adapter?.updateData(model)
    }

    fun showSecuredData(){
        // An empty id is passed when the card has none; the observer is bound to
        // viewLifecycleOwner, so it stops when the view is destroyed.
        arguments?.getParcelable<Card>(CARD)?.let { card ->
            NiaRepository.cardDetail(card.id ?: "").observe(viewLifecycleOwner, androidx.lifecycle.Observer {
                val status = it.status
                // The spinner stays visible exactly while the status is LOADING.
                w.swipeLayout?.isRefreshing = status == Status.LOADING
                // A fresh model is built on every emission, so nothing from an earlier status
                // stays in the list.
                val model = MyDynamicWidgetListModel()
                val data = it.data as CardRes?
                if (data?.card != null) {
                    val title = data.card?.dialogTitle ?: "Informace"
                    data.card?.dialogTextBlocks?.let { blocks ->
                        clearMenu()
                        createMenuItem("Info",
                            Icon("assets://info",appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable(),
                            null,CardDetailFragmentShowInfoDialog(this,title,blocks))
                    }
                    // The holder name falls back to an empty string when no token user is stored.
                    val name = NiaPrefs.niaJWTTokenRes?.user?.name ?: ""
                    val card = CardWidget()
                    card.card = data.card
                    card.holderName = name
                    model.add(card)

                    // Full content is shown when the load succeeded or the card is marked offline.
                    // For example, an offline card still gets its QR button while LOADING, but an
                    // online card in ERROR gets only the connectivity notice.
                    if (status != Status.SUCCESS && data.card?.offline != true) {
                        if (status == Status.LOADING) {
                            val tw = W.baseTextWidget("Načítání položek ...")
                            tw.paddingTopPx = 32.dp
                            tw.gravity = Gravity.CENTER
                            model.add(tw)
                            // In the loading state the card and the notice are pushed at once; the
                            // final updateData below pushes the same model again.
                            w.adapter?.updateData(model)
                        } else {
                            val tw = TextWidget()
                            tw.text = "Tato karta funguje pouze s dostupným připojením k internetu."
                            model.add(tw)
                        }
                    } else {
                        data.card?.qrCodeScheme?.let { scheme ->
                            val secret = data.card?.totpSecret
                            val number = data.card?.number
                            val button = CardButtonWidget()
                            button.paddingLeftPx = 32.dp
                            button.paddingRightPx = 32.dp
                            // The button appears whenever a QR scheme exists, but it can be
                            // clicked only when checkResult is true; a null checkResult counts as
                            // false.
                            button.enabled = data.card?.checkResult == true
                            button.title = "Zobrazit QR kód pro vjezd".toUpperCase(Locale.ROOT)
                            button.icon = Icon("assets://qrcode",appContext.getETColor(R.color.white))
                            data.card?.color?.let {c ->
                                button.backgroundColor = ColorsUtils.colorFromRGB(c)
                            }
                            // secret, number and scheme are captured when the model is built, so
                            // the dialog uses the values from that emission.
                            button.onClickListener = View.OnClickListener {
                                QrCodeDialogFragment.showDialog(childFragmentManager,secret,number, scheme)
                            }
                            model.add(button)
                        }
                        data.card?.warning?.let { warning ->
                            val tw = TextWidget()
                            tw.text = warning
                            tw.textColor = appContext.getETColor(R.color.rotherRed)
                            model.add(tw)
                        }
                        if (data.card?.cardApplications?.isNotEmpty() == true) {
                            val tw = TextWidget()
                            tw.text = "Moduly občana".toUpperCase(Locale.ROOT)
                            tw.textSize = 20f.sp
                            tw.typeface = Typeface.BOLD
                            tw.paddingBottomPx = 0.dp
                            model.add(tw)
                            data.card?.cardApplications?.forEachIndexed { idx, a ->
                                val card = CardContentWidget()
                                card.title = a.title ?: ""
                                card.subtitle = a.description ?: ""
                                card.onClickListener = View.OnClickListener {
                                    navigator?.navigate(a.url)
                                }
                                card.isFirst = idx == 0
                                // isFirst and isLast mark the edges of the group. With three
                                // modules lastIndex is 2, so index 0 is first, index 2 is last and
                                // index 1 is neither; a single module is both.
                                card.isLast = idx == (data.card?.cardApplications?.lastIndex ?: 0)
                                card.icon = Icon(a.iconUrl)
                                model.add(card)
                            }
                        }
                        if (data.cardAccessLogsList?.isNotEmpty() == true) {
                            val tw = TextWidget()
                            tw.text = "Historie vstupů".toUpperCase(Locale.ROOT)
                            tw.textSize = 20f.sp
                            tw.typeface = Typeface.BOLD
                            tw.paddingBottomPx = 0.dp
                            model.add(tw)
                            data.cardAccessLogsList?.forEachIndexed { idx, a ->
                                val card = CardContentWidget()
                                card.isFirst = idx == 0
                                card.isLast = idx == (data.cardAccessLogsList?.lastIndex ?: 0)
                                // Each log row shows its creation time as date and time; the
                                // subtitle reads allowed only when result is true, and denied for
                                // false or null.
                                card.title = a.created.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)
                                card.subtitle = if (a.result == true) "Povoleno" else "Zamítnuto"
                                model.add(card)
                            }
                        }
                        // Text blocks arrive as JSON and are turned into widgets appended after
                        // the lists.
                        data.card?.textBlocks?.let { textBlocks ->
                            model.addAll(BlockRenderer.getWidgetsFromJson(textBlocks))
                        }
                    }
                    // only the card widget itself was added
                    if (model.size() == 1) {
                        // The loading and connectivity notices already make the size 2, so this
                        // notice appears only for successful or offline cards that added no
                        // content.
                        val tw = W.baseTextWidget("Nejsou dostupné žádné položky.")
                        tw.paddingTopPx = 32.dp
                        tw.gravity = Gravity.CENTER
                        model.add(tw)
                    }
                } else if (status == Status.ERROR && it?.exception is NoRegistrationException) {
                    // A missing registration asks the user to log in again, and
                    // CardDetailFragmentOpenRegistrationOnNoRegistration handles the confirm
                    // action; the list then holds only the empty notice added below.
                    context?.let { it.showOkCancelDialog("Chyba přihlášení", "Pro pokračování je potřeba se znovu přihlásit.", CardDetailFragmentOpenRegistrationOnNoRegistration(this), null, "Přihlášení") }
                } else if (status == Status.ERROR && it?.exception is NiaRegistrationException) {
                    // The title and message come from the exception, each falling back to a
                    // generic login error.
                    val e = it.exception as NiaRegistrationException
                    context?.let { it.showOkCancelDialog(e.etTitle ?: "Chyba přihlášení", e.etMessage ?: "Pro pokračování je potřeba se znovu přihlásit.", CardDetailFragmentOpenRegistrationOnNiaError(this), null, "Přihlášení") }
                } else if (status != Status.LOADING) {
                    // Other failures parse the message as error JSON and show its title and text,
                    // with generic fallbacks; LOADING without data shows no dialog.
                    val e = ErrorUtils().errorFromJson(it?.message)
                    context?.let { it.showOkDialog(e?.error?.title ?: "Chyba",e?.error?.msg ?: "Neznámá chyba") }
                }
                // Catches every branch that added no widget, so the adapter never receives an
                // empty list.
                if (model.size() == 0) {
                    val tw = W.baseTextWidget("Nejsou dostupné žádné položky.")
                    tw.paddingTopPx = 32.dp
                    tw.gravity = Gravity.CENTER
                    model.add(tw)
                }
                w.adapter?.updateData(model)
            })
        }
    }

    /**
     * Calls showData again so auth is checked once more and the flow goes on to the secured data
     * or the next prompt.
     */
    override fun success() {
        showData()
    }

    /**
     * After registration showData runs again, which leads to PIN setup when no PIN is stored yet.
     */
    override fun registrationDone() {
        showData()
    }

    override fun failed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
