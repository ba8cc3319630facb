/*
 * Shows a screen that, depending on stored registration, PIN and authorization state, offers a
 * sign-in prompt, asks for a PIN, or loads the user's cards and profile into a dynamic widget
 * list. The `w` provider's loadData, swipe-to-refresh, and the PIN and registration callbacks all
 * lead into showData. showData chooses the branch, and showSecuredData fetches cards from
 * NiaRepository into cardsList. That field acts as a cache, so a repository call is made only
 * while it is null. Each branch builds a fresh MyDynamicWidgetListModel and replaces the adapter's
 * contents with it.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.view.View
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.EshopRegistrationFragment
import cz.jalmevel.cityguide.fragment.HtmlBlocksDialogFragment
import cz.jalmevel.cityguide.fragment.IEshopRegistrationDelegate
import cz.jalmevel.cityguide.fragment.ISecurity
import cz.jalmevel.cityguide.fragment.PinDialogFragment
import cz.jalmevel.cityguide.fragment.SetPinDialogFragment
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.model.CardType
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
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityLinearLayoutManager
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class CardsFragment: BaseDynamicWidgetFragmentV2(false), ISecurity, IEshopRegistrationDelegate {

    companion object {
        /**
         * Bundle key under which newInstance stores the toolbar title and prepareNavigation reads
         * it back.
         */
        const val TOOLBAR_TITLE = "TOOLBAR_TITLE"

        /**
         * A null title leaves the bundle without the key, so prepareNavigation falls back to its
         * default section title.
         */
        fun newInstance(title: String?): CardsFragment {
            val fragment = CardsFragment()
            val args = Bundle()
            title?.let {
                args.putString(TOOLBAR_TITLE, it)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Cached cards from the last finished fetch. Null means showSecuredData must call the
     * repository, and swipe-to-refresh resets it to null to force a reload.
     */
    var cardsList: List<Card>? = null

    /**
     * Initial value only; prepareNavigation always overwrites it with the argument title or its
     * own default.
     */
    override var sectionTitle: String = "Cards"

    /**
     * Widget provider for this screen. Its loadData runs the base loading first and then showData,
     * so the list content comes from this fragment's branching.
     */
    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {

        override val accessibilityIsList: Boolean = true

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            // `activity!!` throws if the adapter is created while the fragment has no activity.
            return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
        }

        override fun initAdditional() {
            super.initAdditional()
            // Adds 100 dp of scroll bar height unless toolbarType is 1.
            if (c.toolbarType != 1) {
                scrollBarHeight = getDp(100)
            }
        }

        override fun loadData() {
            super.loadData()
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        val _title = arguments?.getString(TOOLBAR_TITLE)
        sectionTitle = _title ?: "Karty"
        sectionColor = appContext.getThemeColor(cz.jalmevel.cityguide.R.attr.primaryEtColor)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.hideStatusBar(false)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clearing the cache first matters: with cardsList still set, showSecuredData would only
        // stop the spinner and show no new data.
        w.swipeToRefresh {
            cardsList = null
            showData()
        }
    }

    /**
     * Toggles scrolling on the list's layout manager, which this cast requires to be an
     * EtAccessibilityLinearLayoutManager.
     */
    fun canScrolling(enable: Boolean) {
        (w.recyclerView?.layoutManager as EtAccessibilityLinearLayoutManager).isScrollEnabled = enable
    }

    /**
     * Chooses the screen from three stored values. If registered with a blank PIN, the set-PIN
     * dialog is shown. If registered and authorized, the secured data is shown. If registered but
     * not authorized, the PIN dialog is shown. Otherwise the sign-in prompt is shown. For example,
     * a stored registration result, PIN "1234" and no authorization lead to the PIN dialog.
     */
    override fun showData() {
        super.showData()
        val isLogged = CityguidePrefs.isAuthorized()
        // Registration here means only that a registration result is stored in NiaPrefs.
        val isRegistered = NiaPrefs.niaRegRes != null
        val pin = CityguidePrefs.pin
        if (isRegistered && (pin.isNullOrBlank())) {
            SetPinDialogFragment.showDialog(childFragmentManager)
        } else {
            if (isRegistered && isLogged) showSecuredData()
            else if (isRegistered) PinDialogFragment.showDialog(childFragmentManager)
            else {
                showRegistration()
                // No fetch runs on this branch, so the refresh spinner is stopped here.
                w.swipeLayout?.isRefreshing = false
            }
        }
    }

    fun showRegistration() {
        canScrolling(true)
        val model = MyDynamicWidgetListModel()

        // The header's action opens the e-shop registration dialog, whose registrationDone
        // callback re-runs showData.
        val header = W.listHeaderWidget("", true, showAll = "Přihlásit") {
            EshopRegistrationFragment.showDialog(childFragmentManager)
        }
        header.paddingTopPx = getDp(16)
        model.add(header)

        val _text = "Pro přehled položek je potřeba přihlášení přes narodní identitu občana."
        val _widget = W.baseTextWidget(_text)
        _widget.paddingTopPx = getDp(32)
        _widget.gravity = Gravity.CENTER
        model.add(_widget)

        w.adapter?.updateData(model)
    }

    /**
     * Fetches only when the cache is empty. Otherwise it just stops the spinner and leaves the
     * current list in place.
     */
    fun showSecuredData() {
        if (cardsList == null) {
            // The callback handles the LOADING status as well as finished ones. The spinner stays
            // on exactly while the status is LOADING.
            NiaRepository.cards().observeOnceWhenFinished(viewLifecycleOwner) { res ->
                w.swipeLayout?.isRefreshing = res.status == Status.LOADING

                val model = MyDynamicWidgetListModel()

                // While loading with no card data yet, a placeholder text replaces the list, and
                // the return skips the error and empty handling below.
                if (res.status == Status.LOADING && res.data?.cardsList == null) {
                    val _text = "Načítání položek ..."
                    val _widget = W.baseTextWidget(_text)
                    _widget.paddingTopPx = getDp(32)
                    _widget.gravity = Gravity.CENTER
                    model.add(_widget)
                    w.adapter?.updateData(model)
                    return@observeOnceWhenFinished
                }

                // Any non-null card list is cached and shown, even one that arrives with a LOADING
                // or ERROR status.
                cardsList = res.data?.cardsList
                if (cardsList != null) {
                    addCards(model)
                    addProfile(model)
                } else if (res.status == Status.ERROR && res.exception is NoRegistrationException) {
                    // A missing registration offers to open registration again through the
                    // CardsFragmentOpenRegistrationOnNoRegistration action.
                    context?.let {
                        it.showOkCancelDialog("Chyba přihlášení", "Pro pokračování je potřeba se znovu přihlásit.", okAction = CardsFragmentOpenRegistrationOnNoRegistration(this), okText = "Přihlášení")
                    }
                } else if (res.status == Status.ERROR && res.exception is NiaRegistrationException) {
                    // The safe cast cannot fail after the `is` check. The exception's own title
                    // and message are preferred, with generic texts as fallback.
                    val e = res.exception as? NiaRegistrationException
                    context?.let {
                        it.showOkCancelDialog(e?.etTitle ?: "Chyba přihlášení", e?.etMessage ?: "Pro pokračování je potřeba se znovu přihlásit.", okAction = CardsFragmentOpenRegistrationOnNiaError(this), okText = "Přihlášení")
                    }
                } else if (res.status != Status.LOADING && res.status != Status.SUCCESS) {
                    // Any other non-success result has its message parsed as an error JSON, with
                    // default title and message texts if parsing yields nothing.
                    val error = ErrorUtils().errorFromJson(res.message)
                    context?.let {
                        it.showOkDialog(error?.error?.title ?: "Chyba", error?.error?.msg ?: "Neznámá chyba")
                    }
                }

                // The model is still empty only on the error or no-data paths, since addCards
                // always adds its pager. In that case the empty-state text is shown instead of a
                // blank list.
                if (model.size() == 0) {
                    canScrolling(true)
                    val _text = "Nejsou dostupné žádné položky."
                    val _widget = W.baseTextWidget(_text)
                    _widget.paddingTopPx = getDp(32)
                    _widget.gravity = Gravity.CENTER
                    model.add(_widget)
                }

                w.adapter?.updateData(model)
            }
        } else {
            w.swipeLayout?.isRefreshing = false
        }
    }

    /**
     * Adds one pager widget for all cached cards, labelled with the token's user name or an empty
     * string.
     */
    fun addCards(model: MyDynamicWidgetListModel) {
        val tokenRes = NiaPrefs.niaJWTTokenRes
        val holderName = tokenRes?.user?.name ?: ""

        val widget = CardsPagerWidget { item ->
            if (item.cardType == CardType.EMPTY_CARD) {
                HtmlBlocksDialogFragment.showDialog(childFragmentManager, item.dialogTitle ?: "", item.dialogTextBlocks ?: "")
            } else {
                navigator?.navigate(CardDetailFragment.newInstance(item))
            }
        }

        widget.cards = cardsList
        widget.holderName = holderName
        widget.paddingBottomPx = 0

        model.add(widget)

        if (model.size() == 0) {
            val _text = "Nejsou dostupné žádné položky."
            val _widget = W.baseTextWidget(_text)
            _widget.paddingTopPx = getDp(32)
            _widget.gravity = Gravity.CENTER
            model.add(_widget)
        }
    }

    /**
     * Adds a bold uppercase heading, then one row for each of name, email, birth date and address
     * that is present in the stored token, and finally a logout row.
     */
    fun addProfile(model: MyDynamicWidgetListModel) {
        val tokenRes = NiaPrefs.niaJWTTokenRes

        val _title = TextWidget()
        _title.paddingTopPx = 0
        _title.text = "Informace o uživateli".uppercase()
        _title.textSize = getSp(20F)
        _title.typeface = Typeface.BOLD
        _title.paddingBottomPx = getDp(0)
        model.add(_title)

        // Jméno
        tokenRes?.user?.name?.let {
            val widget = CardContentWidget()
            // isFirst and isLast mark a row's position in its group. Name opens the group, address
            // closes it, and the logout row forms a group of its own.
            widget.isFirst = true
            widget.isLast = false
            widget.title = "Jméno"
            widget.subtitle = it
            widget.icon = Icon("assets://obcanka")
            model.add(widget)
        }

        // Email
        tokenRes?.user?.email?.let {
            val widget = CardContentWidget()
            widget.isFirst = false
            widget.isLast = false
            widget.title = "Email"
            widget.subtitle = it
            widget.icon = Icon("assets://obalka")
            model.add(widget)
        }

        // Narozeny
        tokenRes?.user?.dateOfBirth?.let {
            val widget = CardContentWidget()
            widget.isFirst = false
            widget.isLast = false
            widget.title = "Datum narození"
            val tmp = it.toDate(FormatterUtils.FMT_YYYY_MM_DD_ESHOP)
            // The date is parsed with the e-shop year-month-day format and reformatted as
            // day.month.year. A value that cannot be parsed gives an empty subtitle.
            widget.subtitle = if (tmp == null) "" else tmp.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE) ?: ""
            widget.icon = Icon("assets://kalendar")
            model.add(widget)
        }

        // Adresa
        tokenRes?.user?.address?.let { addr ->
            val street = if (addr.thoroughfare.isNullOrEmpty()) addr.area else addr.thoroughfare
            // The street falls back to the area when the thoroughfare is null or empty. For
            // example, an empty thoroughfare with area "Centrum" uses "Centrum" before the house
            // number, post name and code.
            val widget = CardContentWidget()
            widget.isFirst = false
            widget.isLast = true
            widget.title = "Adresa"
            widget.subtitle = "${street ?: ""} ${addr.locatorDesignator}, ${addr.postName}, ${addr.post_code}"
            widget.icon = Icon("assets://mesto")
            model.add(widget)
        }

        // Odhlaseni
        val widget = CardContentWidget()
        widget.isFirst = true
        widget.isLast = true
        widget.title = "Odhlásit"
        widget.subtitle = "Chcete se odhlásit z aplikace?"
        widget.icon = Icon("assets://dvere")
        // Logging out needs a yes/no confirmation. The logout itself is done by
        // CardsFragmentLogout, which receives this fragment and the row widget.
        widget.onClickListener = View.OnClickListener {
            context?.let {
                it.showYesNoDialog("Odhlášení", "Opravdu se chcete odhlásit?", okAction = CardsFragmentLogout(this, widget))
            }
        }
        model.add(widget)
    }

// LISTENERS

    override fun success() {
        // A successful PIN check re-runs showData, which now finds the user authorized and loads
        // the secured data.
        showData()
    }

    override fun registrationDone() {
        // After registration finishes, showData runs again and takes the PIN setup branch if no
        // PIN is stored yet.
        showData()
    }

    /**
     * A failed PIN check leaves the screen unchanged.
     */
    override fun failed() { }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
