/*
 * Shows the e-shop screen and decides, from stored registration, PIN and authorization state,
 * whether to show a sign-in prompt, a PIN dialog or the user's payable items. showData is the one
 * entry point for that decision. Swipe-to-refresh and the payment, security and registration
 * callbacks all run it again. When the user is registered and authorized, showSecuredData observes
 * the repository's e-shop result with the view lifecycle owner. On each emission it rebuilds a
 * widget list from scratch, then hands it to the shared adapter or shows an error dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.fragment.cards.CardsFragment
import cz.jalmevel.cityguide.preparator.NiaRegistrationException
import cz.jalmevel.cityguide.preparator.NoRegistrationException
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.ErrorUtils
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.util.Date

class EshopFragment : BaseDynamicWidgetFragmentV2(false), IPaymentFragment, ISecurity, IEshopRegistrationDelegate {

    companion object {
        // KEYS
        const val TOOLBAR_TITLE = "TOOLBAR_TITLE"

        /**
         * The title is stored only when non-null. Without it, onCreate falls back to the default
         * section title.
         */
        fun newInstance(title: String?): EshopFragment {
            val fragment = EshopFragment()
            val bundle = Bundle()
            title?.let {
                bundle.putString(TOOLBAR_TITLE, title)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun paymentDone() {
        showData()
    }

    /**
     * This is the default title. onCreate replaces it with the TOOLBAR_TITLE argument when one was
     * passed.
     */
    override var sectionTitle: String = "E-shop"

    /**
     * Each toolbar, status bar and bottom navigation call uses a nullable cast, so all of them are
     * skipped when the host activity is not a MainActivity.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        sectionColor = appContext.getThemeColor(R.attr.primaryEtColor)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.hideStatusBar(
            false
        )
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = arguments?.getString(TOOLBAR_TITLE) ?: "E-shop"
        // The refresh gesture re-runs the whole state decision, not just the fetch, so a pull can
        // also bring up the PIN or registration dialogs.
        w.swipeToRefresh {
            showData()
        }
    }

    /**
     * The order of the checks matters. A registered user with a blank PIN is always sent to set
     * one first, even if authorization is already stored. "Registered" here only means that
     * NiaPrefs.niaRegRes is non-null.
     */
    override fun showData() {
        super.showData()
        val isAuthorized = CityguidePrefs.isAuthorized()
        val isRegistred = NiaPrefs.niaRegRes != null
        if (isRegistred && CityguidePrefs.pin.isNullOrBlank()) {
            SetPinDialogFragment.showDialog(childFragmentManager)
        } else if (isRegistred && isAuthorized) {
            showSecuredData()
        } else if (isRegistred) {
            PinDialogFragment.showDialog(childFragmentManager)
        } else {
            showRegistration()
            // The registration branch loads nothing, so the refresh indicator is stopped here. In
            // the other branches it is left to the observer or the dialog callbacks.
            w.swipeLayout?.isRefreshing = false
        }
    }

    /**
     * Builds a static list with three parts: a header whose action opens the registration dialog,
     * an explanatory text, and the custom payment entry. The custom payment entry appears only
     * when RC.eshop.hasCustomPayment is set.
     */
    fun showRegistration() {
        val list = MyDynamicWidgetListModel()
        W.listHeaderWidget(getString(R.string.eshop_list_title), true, showAll = "Přihlásit") {
            EshopRegistrationFragment.showDialog(
                childFragmentManager
            )
        }.apply {
            paddingTopPx = getDp(16)
            list.add(this)
        }
        W.baseTextWidget("Pro přehled položek/poplatků je potřeba přihlášení přes národní identitu občana.").apply {
            paddingTopPx = getDp(32)
            gravity = Gravity.CENTER
            list.add(this)
        }
        if (RC.eshop.hasCustomPayment) {
            W.eshopCustomWidget {
                navigator?.navigate(
                    EshopCustomPaymentFragment.newInstance(
                        getString(R.string.vs_payment_title)
                    )
                )
            }.apply {
                titleText = getString(R.string.vs_payment_title)
                subtitleText = getString(R.string.vs_payment_desc)
                list.add(this)
            }
        }
        w.adapter?.updateData(list)
    }

    fun showSecuredData() {
        NiaRepository.eshop().observe(viewLifecycleOwner) {
            // The spinner follows the status of every emission. It turns off as soon as a SUCCESS
            // or ERROR arrives.
            w.swipeLayout?.isRefreshing = it.status == Status.LOADING

            val list = MyDynamicWidgetListModel()
            W.listHeaderWidget(getString(R.string.eshop_list_title), true, showAll = "Profil") {
                // The header action opens the cards screen when C.hasCards is true, and the
                // profile screen otherwise.
                navigator?.navigate(if (C.hasCards) CardsFragment() else EshopProfilFragment())
            }.apply {
                paddingTopPx = getDp(16)
                list.add(this)
            }
            when {
                it.status == Status.LOADING -> {
                    W.baseTextWidget("Načítání položek ...").apply {
                        paddingTopPx = getDp(32)
                        gravity = Gravity.CENTER
                        list.add(this)
                    }
                    // The LOADING list is pushed here because the final update below skips LOADING
                    // emissions.
                    w.adapter?.updateData(list)
                }

                it.status == Status.SUCCESS -> {
                    it.data?.items?.forEach { item ->
                        list.add(W.eshopWidgetFromEshopItem(item) {
                            navigator?.navigate(
                                EshopDetailFragment.newInstance(item, sectionTitle)
                            )
                        })
                    }

                    if (RC.eshop.hasCustomPayment) {
                        W.eshopCustomWidget {
                            navigator?.navigate(
                                EshopCustomPaymentFragment.newInstance(
                                    getString(R.string.vs_payment_title)
                                )
                            )
                        }.apply {
                            titleText = getString(R.string.vs_payment_title)
                            subtitleText = getString(R.string.vs_payment_desc)
                            list.add(this)
                        }
                    }
                    // Only an explicit false counts as unsynchronized. When statuses or
                    // synchronized is null, the code takes the else branch and shows the items
                    // with today's date.
                    if (it.data?.statuses?.synchronized == false) {
                        TextWidget().apply {
                            gravity = Gravity.CENTER
                            paddingTopPx = getDp(32)
                            paddingBottomPx = getDp(8)
                            textColor = appContext.getETColor(R.color.grayDelimiter)
                            text = "Vaše data se právě připravují. Dokončení může chvíli trvat, děkujeme za strpení.\n\n (Potažením dolů obnovíte stránku)"
                            textSize = appContext.resources.getDimension(R.dimen.text_small)
                            list.add(this)
                        }
                    } else {
                        // A size of 1 means only the header was added. No items came back and
                        // there is no custom payment widget.
                        if (list.size() == 1) {
                            W.baseTextWidget("Nejsou dostupné žádné položky.").apply {
                                paddingTopPx = getDp(32)
                                gravity = Gravity.CENTER
                                list.add(this)
                            }
                        }
                        TextWidget().apply {
                            gravity = Gravity.CENTER
                            paddingTopPx = getDp(16)
                            paddingBottomPx = getDp(8)
                            textColor = appContext.getETColor(R.color.grayDelimiter)
                            // The date shown is the device's current date at render time. It is
                            // not a value taken from the response.
                            text = "Stav ke dni ${Date().toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE)}"
                            textSize = appContext.resources.getDimension(R.dimen.text_small)
                            list.add(this)
                        }
                    }
                }

                // The branches are checked in order. NoRegistrationException is matched before
                // NiaRegistrationException, and the catch-all non-LOADING branch comes last, so
                // each error shows exactly one dialog.
                it.status == Status.ERROR && it.exception is NoRegistrationException -> {
                    context?.showOkCancelDialog(
                        "Chyba přihlášení",
                        "Pro pokračování je potřeba se znovu přihlásit.",
                        EshopFragmentShowRegistrationDialog(this@EshopFragment),
                        null,
                        "Přihlášení"
                    )
                }

                it.status == Status.ERROR && it.exception is NiaRegistrationException -> {
                    // The dialog uses the exception's own title and message when present, and
                    // falls back to the generic re-login texts when either is null.
                    val error = it.exception as? NiaRegistrationException
                    context?.showOkCancelDialog(
                        error?.etTitle ?: "Chyba přihlášení",
                        error?.etMessage ?: "Pro pokračování je potřeba se znovu přihlásit.",
                        { _, _ ->
                            EshopRegistrationFragment.showDialog(childFragmentManager)
                        },
                        null,
                        "Přihlášení"
                    )
                }

                // Any other error is decoded from the JSON in the result message. If that yields
                // no title or message, the dialog shows "Chyba" and "Neznámá chyba".
                it.status != Status.LOADING -> {
                    val error = ErrorUtils().errorFromJson(it.message)
                    context?.showOkDialog(error?.error?.title ?: "Chyba", error?.error?.msg ?: "Neznámá chyba")
                }
            }
            // This check only adds the empty-state text in the error branches. On SUCCESS the list
            // already holds at least the header plus the date or sync notice, so its size is never
            // 1 here. In every error branch the list still contains just the header.
            if (it.status != Status.LOADING) {
                if (list.size() == 1) {
                    W.baseTextWidget("Nejsou dostupné žádné položky.").apply {
                        paddingTopPx = getDp(32)
                        gravity = Gravity.CENTER
                        list.add(this)
                    }
                }
                w.adapter?.updateData(list)
            }
        }
    }

    /**
     * A successful security step re-runs showData. With authorization now stored, the decision
     * should move on to the secured list.
     */
    override fun success() {
        showData()
    }

    /**
     * After registration completes, showData is re-run, so niaRegRes is now present. That usually
     * leads to the set-PIN dialog when no PIN exists yet.
     */
    override fun registrationDone() {
        showData()
    }

    /**
     * A failed security step leaves the screen as it is, with no reload or message.
     */
    override fun failed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
