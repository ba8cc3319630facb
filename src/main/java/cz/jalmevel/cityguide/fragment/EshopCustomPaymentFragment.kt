/*
 * Lets the user enter a variable symbol and an amount, start a payment for them, and see the list
 * of payments already made. Setting the view model's loadData trigger makes it emit payments, and
 * each emission rebuilds the widget list through showData(list). Typing into either field updates
 * vs or price and re-runs addFab, which enables the pay button only when both are filled. A click
 * calls pay, which observes the repository result and either opens the returned URL in a Custom
 * Tab or shows an error dialog. The vs and price values survive recreation through the saved
 * instance state.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.EshopPayment
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.viewModel.EshopCustomPaymentViewModel
import cz.jalmevel.cityguide.widget.EshopPaymentWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class EshopCustomPaymentFragment : BaseDynamicWidgetFragmentV2(false), IPaymentFragment, ISecurity,
    IEshopRegistrationDelegate {
    override var sectionTitle: String = "Eshop - detail"

    /**
     * Created lazily and scoped to this fragment; its first use is in onCreate.
     */
    val eshopCustomPaymentViewModel: EshopCustomPaymentViewModel by lazy {
        ViewModelProvider(this).get(EshopCustomPaymentViewModel::class.java)
    }

    /**
     * Raw text of the two input fields. It refills the fields whenever the list is rebuilt,
     * decides whether the button is enabled, and is saved in onSaveInstanceState.
     */
    var vs: String? = null
    var price: String? = null

    companion object {
        const val TOOLBAR_TITLE_PREFIX = "TOOLBAR_TITLE_PREFIX"

        /**
         * A null title leaves the key out of the arguments, so onCreate falls back to its default
         * title.
         */
        fun newInstance(title: String?): EshopCustomPaymentFragment {
            val args = Bundle()
            val fragment = EshopCustomPaymentFragment()
            title?.let { args.putString(TOOLBAR_TITLE_PREFIX, it) }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created once by addFab and reused on later calls.
     */
    var fab: AppCompatButton? = null

    /**
     * Shows the toolbar with the section colour and title, and hides the bottom navigation.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        val mainActivity = activity as? MainActivity
        mainActivity?.showToolbar(sectionColor, sectionTitle, true)
        (activity as MainActivity).supportActionBar?.title = sectionTitle
        (activity).handleBottomNavigation(false)
    }

    override fun paymentDone() {
        showData()
    }

    /**
     * A new intent only asks the view model to load the payments again.
     */
    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)
        eshopCustomPaymentViewModel.loadData.postValue(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        price?.let { outState.putString("price", it) }

        vs?.let { outState.putString("vs", it) }

        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = arguments?.getString(TOOLBAR_TITLE_PREFIX) ?: "E-shop - detail"
        // These are restored before the observers are registered, so the first rebuilt list shows
        // the values typed before recreation.
        savedInstanceState?.getString("price")?.let { price = it }

        savedInstanceState?.getString("vs")?.let { vs = it }

        // Every emission replaces the whole widget list.
        eshopCustomPaymentViewModel.payments.observe(this, {
            showData(it)
        })
        // While refreshing, the swipe indicator is shown and the button is hidden; false or null
        // restores the button.
        eshopCustomPaymentViewModel.refreshing?.observe(this, {
            if (it == true) {
                w.swipeLayout?.isRefreshing = true
                fab?.visible(false)
            } else {
                w.swipeLayout?.isRefreshing = false
                fab?.visible(true)
            }
        })
        eshopCustomPaymentViewModel.loadData.postValue(true)

        w.swipeToRefresh {
            eshopCustomPaymentViewModel.loadData.postValue(true)
        }
    }

    /**
     * This argument-less overload only requests a reload; rendering happens once payments emits.
     */
    override fun showData() {
        super.showData()
        eshopCustomPaymentViewModel.loadData.postValue(true)
    }

    /**
     * Builds the page in order: title, description, the two inputs, a separator, a header, then
     * either a placeholder text for a null or empty list or one widget per payment.
     */
    fun showData(payments: List<EshopPayment?>?) {
        val context = requireContext()
        addFab(context)

        val model = MyDynamicWidgetListModel()
        model.add(TextWidget().apply {
            text = getString(R.string.vs_payment_title)
            this.textSize = appContext.resources.getDimension(R.dimen.text_biggest)
            this.accessibilityIsHeader = true
        })
        model.add(W.baseTextWidget(getString(R.string.vs_payment_detail_desc)))
        val vsWidget = EditTextWidget().apply {
            textValue = vs ?: ""
            hint = "Variabilní symbol"
            inputTypeEditText = InputType.TYPE_CLASS_NUMBER
            maxChars = 10
            // Each change stores the text and re-evaluates the button, so its enabled state
            // follows the input without rebuilding the list.
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(textNew: String, valid: Boolean) {
                    vs = textNew
                    addFab(requireContext())
                }
            }
        }
        model.add(vsWidget)

        val priceWidget = EditTextWidget().apply {
            textValue = price ?: ""
            this.paddingTopPx = 0
            hint = "Částka Kč"
            inputTypeEditText = InputType.TYPE_CLASS_NUMBER
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(textNew: String, valid: Boolean) {
                    price = textNew
                    addFab(requireContext())
                }
            }
        }
        model.add(priceWidget)
        model.add(W.detailHeaderSeparatorWidget())

        model.add(W.detailHeaderWidget("Provedené platby"))

        if (payments == null || payments.isEmpty())
            model.add(TextWidget().apply { this.text = "Zatím zde nejsou žádné platby" })

        // The order is reversed, so a list [a, b, c] is shown as c, b, a. Null entries still get a
        // widget, with a null id.
        payments?.reversed()?.forEach {
            model.add(EshopPaymentWidget(it?.id).apply {
                this.paddingTopPx = 4.dp
                this.paddingBottomPx = 2.dp
                this.payment = it
                this.showPaymentId = true
            })
        }

        // The 100dp bottom margin leaves space for the last payment to scroll above the 50dp
        // button, which sits 32dp from the bottom.
        model.add(W.detailHeaderSeparatorWidget().apply {
            marginBottomPx = 100.dp
        })

        // Replaces the adapter's content with the new model in a single update.
        w.adapter?.updateData(model)
    }

    override fun success() {
        showData()
    }

    override fun failed() {

    }

    override fun registrationDone() {
        showData()
    }

    fun addFab(context: Context) {
        if (fab == null) {
            // Inflated without a parent; the layout params read next come from the addView call,
            // and if they are not CoordinatorLayout params the settings are skipped.
            fab = LayoutInflater.from(context)
                .inflate(R.layout.layout_fab, null) as AppCompatButton
            fab?.let { button ->
                button.text = "Hotovo"
                w.containerCoordinatorLayout?.addView(button)
                val params = button.layoutParams as? CoordinatorLayout.LayoutParams
                params?.gravity = Gravity.BOTTOM
                params?.bottomMargin = 32.dp
                params?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
                params?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                params?.height = 50.dp
                button.layoutParams = params

                // Pays only if price parses as an Int and vs is non-null. For example, "150" and
                // "123" give pay(150, "123"), while "3000000000" overflows Int, toIntOrNull
                // returns null and the click does nothing.
                fab?.setOnClickListener(View.OnClickListener {
                    lets(price?.toIntOrNull(), vs) { prc, vsLet ->
                        pay(prc, vsLet)
                    }
                })

            }
        }

        fab?.visible(true)
        // Paying is possible only once both the variable symbol and the amount are filled in
        fab?.isEnabled = !vs.isNullOrEmpty() && !price.isNullOrEmpty()
        // Set on every call, so it overrides the label given when the button was created.
        fab?.text = "Zaplatit"

        // The colour comes from a theme attribute chosen by the enabled state. A 25dp radius on
        // the 50dp-high button rounds its ends fully.
        val bgColor = appContext.getThemeColor(
            if (fab?.isEnabled == true) R.attr.colorPrimary else R.attr.gray
        )
        val gradientDrawable = GradientDrawable().apply {
            setColor(bgColor)
            cornerRadius = 25f.dp
        }

        fab?.background = gradientDrawable
    }


    /**
     * LOADING shows the loading view and hides the button. Any other status hides the loading view
     * and shows the button again; SUCCESS opens the payment URL from the response in a Custom Tab,
     * and anything else shows an error dialog.
     */
    fun pay(amount: Int, variableSymbol: String) {
        NiaRepository.pay(amount, variableSymbol)?.observe(this, {
            if (it.status == Status.LOADING) {
                w.showLoading()
                fab?.visible(false)
            } else {
                if (it.status == Status.SUCCESS) {
                    val intent = CustomTabsIntent.Builder().build()
                    intent.launchUrl(requireContext(), Uri.parse(it.data?.data?.url ?: ""))
                } else {
                    context?.showOkDialog("Chyba", "Nepodařilo se vytvořit platbu.")
                }

                fab?.visible(true)
                w.hideLoading()
            }
        })
    }
}
