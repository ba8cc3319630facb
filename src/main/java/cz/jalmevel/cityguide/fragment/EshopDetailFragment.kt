/*
 * Shows one e-shop item as a scrolling widget list and puts a floating pay button over it. The
 * item arrives as a fragment argument and is posted into the ViewModel's eshopItem. The observer
 * on eshopItem then rebuilds the list through showData, and showData also refreshes the button.
 * Pull-to-refresh and onIntent post only the item id to the ViewModel. The ViewModel's refreshing
 * flag drives the swipe spinner and hides the button while a refresh runs. Tapping the button
 * starts a purchase through NiaRepository and opens the returned URL in a Custom Tab.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.EshopBuyRes
import cz.jalmevel.cityguide.model.EshopItem
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.viewModel.EshopDetailViewModel
import cz.jalmevel.cityguide.widget.EshopPaymentWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class EshopDetailFragment: BaseDynamicWidgetFragmentV2(false), IPaymentFragment, ISecurity,
    IEshopRegistrationDelegate {
    companion object {
        const val ITEM = "ITEM"
        const val TOOLBAR_TITLE_PREFIX = "TOOLBAR_TITLE_PREFIX"
        /**
         * The title is optional and is stored only when non-null, so onCreate can fall back to its
         * own default prefix.
         */
        fun newInstance(item: EshopItem, title: String?): EshopDetailFragment {
            val fragment = EshopDetailFragment()
            val bundle = Bundle()
            bundle.putParcelable(ITEM, item)
            if (title != null) {
                bundle.putString(TOOLBAR_TITLE_PREFIX, title)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created on the first addFab call and reused on every later call.
     */
    var fab: AppCompatButton? = null
    override var sectionTitle: String = "Eshop - detail"

    /**
     * The ViewModel is scoped to this fragment, so the observers in onCreate and the click
     * handlers in addFab share one eshopItem instance.
     */
    val eshopDetailViewModel by lazy {
        ViewModelProvider(this).get(EshopDetailViewModel::class.java)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(backgroundColor = sectionColor, title = sectionTitle, showBack = true)
        // This cast has no safe-call, unlike the one on the line above, so it throws if the host
        // activity is not a MainActivity.
        with(activity as MainActivity) {
            supportActionBar?.title = sectionTitle
            handleBottomNavigation(handle = false)
        }
    }

    //IEshopRegistrationDelegate
    override fun registrationDone() {
        // Rebuilds without an item, so the list shows an empty title and the no-payments text. The
        // button is still refreshed from the ViewModel's current item.
        showData()
    }

    //IPaymentFragment
    override fun paymentDone() {
        showData()
    }

    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)
        // Only the id is posted, not the whole item, so whatever the ViewModel does with eshopId
        // supplies the fresh data.
        arguments?.getParcelable<EshopItem>(ITEM)?.let {
            eshopDetailViewModel.eshopId.postValue(it.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For example, a stored prefix "Parkování" gives "Parkování - detail", and no prefix gives
        // "E-shop - detail".
        sectionTitle = (arguments?.getString(TOOLBAR_TITLE_PREFIX) ?: "E-shop") + " - detail"

        eshopDetailViewModel.eshopItem.observe(this,
            Observer {
                showData(it)
            })

        // While refreshing is true the button is hidden, so it cannot be tapped during a reload.
        eshopDetailViewModel.refreshing?.observe(this,
            Observer {
                if (it == true) {
                    w.swipeLayout?.isRefreshing = true
                    fab?.visible(false)
                } else {
                    w.swipeLayout?.isRefreshing = false
                    fab?.visible(true)
                }
            })

        // Seeds the ViewModel with the passed item, which fires the eshopItem observer above and
        // produces the first render.
        arguments?.getParcelable<EshopItem>(ITEM)?.let {
            eshopDetailViewModel.eshopItem.postValue(it)
        }

        // A swipe re-posts the argument item's id, the same path onIntent uses.
        w.swipeToRefresh { arguments?.getParcelable<EshopItem>(ITEM)?.let {
            eshopDetailViewModel.eshopId.postValue(it.id)
        } }
    }

    /**
     * Builds a fresh model on every call and replaces the adapter's data, so no rows from an
     * earlier item are kept. Each optional field adds its row only when it is non-null.
     */
    fun showData(item: EshopItem? = null) {
        val c = requireContext()

        addFab(c)

        val model = MyDynamicWidgetListModel()

        val title = TextWidget().apply {
            text = item?.name ?: ""
            textSize = appContext.resources.getDimension(R.dimen.text_biggest)
            accessibilityIsHeader = true
        }
        model.add(title)

        item?.description?.let {
            model.add(W.baseTextWidget(it))
        }

        item?.saldo?.let {
            W.basicButtonWidget().apply {
                iconUrl = "assets://penize"
                hideArrow = true
                textColor = appContext.getThemeColor(R.attr.gray_darker)
                tintColor = appContext.getThemeColor(R.attr.colorPrimary)
                // An empty prefix string adds nothing; otherwise the prefix and one space go
                // before the formatted saldo.
                this.title = (if (appContext.getString(R.string.eshop_amount_prefix).isNullOrEmpty()) ""
                else "${appContext.getString(R.string.eshop_amount_prefix)} ") + FormatterUtils.amountToString(it)
                model.add(this)
            }
        }

        // The state gives two rows: this status row, then a clickable payment-info row further
        // down.
        item?.state?.let {
            W.basicButtonWidget().apply {
                iconUrl = it.iconUrl
                tintColor = appContext.getThemeColor(R.attr.colorPrimary)
                hideArrow = true
                textColor = appContext.getThemeColor(R.attr.gray_darker)
                this.title = it.text
                model.add(this)
            }
        }

        item?.dueDate?.let {
            W.basicButtonWidget().apply {
                iconUrl = "assets://kalendar"
                hideArrow = true
                textColor = appContext.getThemeColor(R.attr.gray_darker)
                tintColor = appContext.getThemeColor(R.attr.colorPrimary)

                this.title = "Datum splatnosti ${it.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE)}"
                model.add(this)
            }
        }

        item?.state?.let {
            W.basicButtonWidget().apply {
                iconUrl = "assets://info"
                tintColor = appContext.getThemeColor(R.attr.colorPrimary)
                hideArrow = false
                textColor = appContext.getThemeColor(R.attr.gray_darker)
                this.title = "Info o platbě"
                onClickListener = View.OnClickListener {
                    // The dialog reads item from the enclosing showData call, so it shows the id
                    // and variable symbol of the item rendered at that time.
                    context?.showOkDialog("Info o platbě", "Id: ${item.id}\nVS: ${item.variableSymbol}")
                }
                model.add(this)
            }
        }

        // The QR row appears only when the item has a url, and that url is handed to the QR
        // fragment.
        item?.url?.let { qrUrl ->
            W.basicButtonWidget().apply {
                iconUrl = "assets://info"
                tintColor = appContext.getThemeColor(R.attr.colorPrimary)
                hideArrow = false
                textColor = appContext.getThemeColor(R.attr.gray_darker)
                this.title = "Vygenerovat QR kód k platbě"
                onClickListener = View.OnClickListener {
                    navigator?.navigate(EshopQrCodeFragment.newInstance(qrUrl))
                }
                model.add(this)
            }
        }

        item?.stateText?.let {
            model.add(W.baseTextWidget(it).apply {
                textColor = appContext.getETColor(R.color.rotherRed)
                typeface = Typeface.ITALIC
            })
        }


        model.add(W.detailHeaderSeparatorWidget())
        model.add(W.detailHeaderWidget("Provedené platby"))

        // This is also true when item is null, which is how the argument-less showData calls
        // render.
        if (item?.payments.isNullOrEmpty()) {
            model.add(TextWidget().apply {
                text = "Zatím zde nejsou žádné platby"
            })
        }

        // newest payments first
        item?.payments?.let { itemList ->
            itemList.reversed().forEach {
                // Each payment gets its own widget, keyed by the payment's id, which may be null.
                EshopPaymentWidget(it?.id).apply {
                    paddingTopPx = 4.dp
                    paddingBottomPx = 2.dp
                    payment = it
                    model.add(this)
                }
            }
        }

        model.add(W.detailHeaderSeparatorWidget().apply {
            // This 100dp margin leaves room under the last row for the button, which is 50dp tall
            // and sits 32dp above the bottom, 82dp in all.
            marginBottomPx = 100.dp
        })
        w.adapter?.updateData(model)
    }

    override fun failed() {}
    override fun success() {
        showData()
    }

    /**
     * The inflation and layout block runs once per fab instance. The lines after it run on every
     * call, updating the button from the ViewModel's current item.
     */
    fun addFab(context: Context) {
        if (fab == null) {
            fab = (LayoutInflater.from(context).inflate(R.layout.layout_fab, null) as AppCompatButton).apply {
                text = "Hotovo"
            }
            w.containerCoordinatorLayout?.addView(fab)
            val params: CoordinatorLayout.LayoutParams? = fab?.layoutParams as? CoordinatorLayout.LayoutParams
            params?.gravity = Gravity.BOTTOM
            params?.bottomMargin = 32.dp
            params?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = 50.dp
            fab?.layoutParams = params
            fab?.setOnClickListener {
                eshopDetailViewModel.eshopItem.value?.let {
                    // A null id is sent to pay as an empty string.
                    pay(it.id?.toString() ?: "")
                }
            }
        }
        // The button is shown whenever total_saldo exists but is enabled only when it is positive.
        // For example, -5.0 leaves it visible but disabled, labelled with 0.0 and gray.
        fab?.visible(eshopDetailViewModel.eshopItem.value?.total_saldo != null)
        fab?.isEnabled = (eshopDetailViewModel.eshopItem.value?.total_saldo ?: 0.0) > 0.0
        val amount = FormatterUtils.amountToString(if ((eshopDetailViewModel.eshopItem.value?.total_saldo ?: 0.0 ) > 0.0) eshopDetailViewModel.eshopItem.value?.total_saldo else 0.0)
        fab?.text = "Zaplatit $amount"

        val c = appContext.getThemeColor(if (fab?.isEnabled == true) R.attr.colorPrimary else R.attr.gray)
        val shape = GradientDrawable()
        shape.setColor(c)
        // A 25dp radius is half of the 50dp height set above, which rounds the ends fully.
        shape.cornerRadius = 25f.dp
        fab?.background = shape
    }

    fun pay(id: String) {
        // If buy returns null, nothing is observed and no loading or dialog appears.
        NiaRepository.buy(id)?.let {
            it.observe(this,
                Observer {
                    // Any status other than LOADING ends the attempt. SUCCESS opens the returned
                    // URL, and every other status shows the error dialog.
                    if (it.status == Status.LOADING) {
                        w.showLoading()
                        fab?.visible(false)
                    } else {
                        if (it.status == Status.SUCCESS) {
                            val i = CustomTabsIntent.Builder().build()
                            // If the response has no URL, an empty string is parsed instead.
                            i.launchUrl(requireContext(), Uri.parse((it.data as? EshopBuyRes)?.data?.url ?: ""))
                        } else {
                            context?.showOkDialog("Chyba", "Nepodařilo se vytvořit platbu.")
                        }
                        // The button and loading state are restored for both outcomes, undoing the
                        // LOADING branch.
                        fab?.visible(true)
                        w.hideLoading()
                    }
                })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
