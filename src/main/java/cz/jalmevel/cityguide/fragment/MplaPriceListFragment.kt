/*
 * Shows a parking price list for the place named in the fragment arguments, lets the user enter a
 * vehicle plate (RZ) and pay for a chosen price item. refresh posts place and plate into
 * MplaPriceViewModel. Its parkigResVal results drive showData, which rebuilds the widget list.
 * Tapping an item and confirming posts a payment request, and a successful paymentRes opens
 * MplaDetailFragment. The stored plate in CityguidePrefs is shared by the plate dialog, the list
 * button and refresh.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MPLAPaymentReq
import cz.jalmevel.cityguide.model.MplaPriceRes
import cz.jalmevel.cityguide.model.getMaskedPan
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.utils.isToday
import cz.jalmevel.cityguide.viewModel.MPError
import cz.jalmevel.cityguide.viewModel.MplaPriceViewModel
import cz.jalmevel.cityguide.widget.MplaPriceWidget
import cz.jalmevel.cityguide.widget.MplaRzButtonWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.isTommorow
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class MplaPriceListFragment : SectionWidgetFragment() {
    companion object {
        const val PLACE = "PLACE"
        const val TITLE = "TITLE"

        /**
         * Both values go into the arguments bundle, which survives fragment recreation. Without
         * TITLE no header widget is shown, and without PLACE refresh posts no place.
         */
        fun newInstance(place : String, title : String) : MplaPriceListFragment {
            val fragment = MplaPriceListFragment()
            val args = Bundle()
            args.putString(PLACE, place)
            args.putString(TITLE, title)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, and lazy fetches it on first
     * use in onCreate.
     */
    val mplaPriceViewModel by lazy {
        ViewModelProvider(this).get(MplaPriceViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sectionTitle = "MPLA ceník"

        // A swipe only re-posts the current place and plate; the swipe spinner is driven by the
        // loading observer below.
        w.swipeToRefresh {
            refresh()
        }

        mplaPriceViewModel.loading?.observe(this, {
            w.swipeLayout?.isRefreshing = it
        })

        mplaPriceViewModel.parkigResVal.observe(this, {
            showData(it)
        })

        // Null values are skipped, so a cleared error opens no dialog; payment errors reuse the
        // same dialog.
        mplaPriceViewModel.error?.observe(this, {
            if (it != null) {
                showError(it)
            }
        })

        mplaPriceViewModel.errorPayment?.observe(this, {
            if (it != null) {
                showError(it)
            }
        })

        // Navigation happens only when the status is SUCCESS and data is non-null; other statuses
        // are ignored here.
        mplaPriceViewModel.paymentRes.observe(this, {
            if (it.status == Status.SUCCESS) {
                it.data?.let {data ->
                    navigator?.navigate(MplaDetailFragment.newInstance(data))
                }
            }
        })

        mplaPriceViewModel.loadingPayment?.observe(this, {
            if (it) {
                w.showLoading()
            } else {
                w.hideLoading()
            }
        })
    }

    fun showError(error : MPError) {
        // A missing title or subtitle becomes an empty string, and no dialog appears while the
        // fragment has no context.
        context?.let { it.showOkDialog(error.title ?: "", error.subtitle ?: "") }
    }

    fun getTitleWidget() : TextWidget? {
        // Returning null lets showData omit the header when no TITLE argument was given.
        val title : String = arguments?.getString(TITLE) ?: return null
        val titleWidget = TextWidget()
        titleWidget.text = title
        titleWidget.textSize = appContext.resources.getDimension(R.dimen.text_biggest)
        titleWidget.accessibilityIsHeader = true
        return titleWidget
    }

    /**
     * Rebuilds the whole list each call: optional title, hint, plate button, then a bold caption
     * and one widget per item when priceRes and its list exist. A null priceRes still shows the
     * plate button, so a plate can be entered before any price is loaded.
     */
    fun showData(priceRes : MplaPriceRes?) {
        val model = MyDynamicWidgetListModel()
        getTitleWidget()?.let { model.add(it) }
        model.add(W.departsDepartsHeader("Pro zjištění cenové nabídky je nutné zadat RZ vozidla. Aplikace automaticky vyplňuje poslední zadaný údaj. Zkontrolujte prosím správnost RZ vozidla."))
        // The button shows the stored plate, or the prompt text when the plate is null or blank.
        model.add(MplaRzButtonWidget().apply { text = if (!CityguidePrefs.mplaRz.isNullOrBlank() ) CityguidePrefs.mplaRz else "Zadejte RZ"
            onClickListener = View.OnClickListener {
                val alert = AlertDialog.Builder(it.context).create()
                alert.setTitle("RZ Vozidla")

                val input = EditText(it.context)
                input.setText(CityguidePrefs.mplaRz)

                val setLayout = FrameLayout(it.context)
                val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                setLayout.setPadding(18.getDp(), 0, 18.getDp(), 0)
                input.layoutParams = lp
                setLayout.layoutParams = lp
                setLayout.addView(input)

                alert.setView(setLayout)

                // The typed text is saved before refresh, so refresh posts the new plate. A blank
                // entry is saved but not posted, because refresh skips blank plates.
                alert.setButton(AlertDialog.BUTTON_POSITIVE, appContext.getString(R.string.ok)) { _, p1 ->
                    CityguidePrefs.mplaRz = input.text?.toString() ?: ""
                    // The button is looked up in the adapter's current model and updated in place.
                    // refresh runs only if that button is found.
                    val rzWidget = w.adapter?.model?.firstOrNull { it is MplaRzButtonWidget }
                    (rzWidget as? MplaRzButtonWidget)?.let {
                        it.text = input.text?.toString() ?: ""
                        w.adapter?.updateWidget(it)
                        refresh()
                    }
                }

                // Cancel leaves the stored plate unchanged.
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, appContext.getString(R.string.cancel)) { p0, p1 -> }

// show it
                alert.show()



            }
        })

        if (priceRes != null) {
            priceRes.list?.let { list ->
                model.add(W.baseTextWidget("Aktualní cenová nabídka pro zónu").apply { typeface = Typeface.BOLD })

                list.items?.forEach { item ->
                    model.add(MplaPriceWidget().apply {
                        paddingTopPx = 8.getDp()
                        paddingBottomPx = 8.getDp()
                        priceListItem = item
                        onClickListener = View.OnClickListener {
                            // A detached fragment has no context, so the tap is ignored.
                            val context = this@MplaPriceListFragment.context ?: return@OnClickListener
                            // Labels the start day: today gives "dnes", tomorrow gives "zítra",
                            // any other date gives its weekday name from pattern EEEE.
                            val day = item.from?.let { d ->
                                when {
                                    d.isToday() -> "dnes"
                                    d.isTommorow() -> "zítra"
                                    else -> d.toString("EEEE")
                                }
                            }
                            val from = item.from?.toString(FormatterUtils.FMT_HH_MM)
                            // priceListItem was set to item above, so the end time comes from the
                            // same item as the start.
                            val to = priceListItem?.to?.toString(FormatterUtils.FMT_HH_MM)

                            context.showOkCancelDialog(
                                    "Platba parkovaní",
                                    "Opravdu si přejete zaplatit parkovaní v této zóně $day $from do $to.\n" +
                                            "\nPlatba bude provedena platebním prostředkem MPLA karta: ${CityguidePrefs.mplaCard?.getMaskedPan()}" +
                                            "\n\nCena: ${item.price} ${item.currency}",
                                    { _, _ ->
                                        mplaPriceViewModel.mplaPaymentReq.postValue(
                                                MPLAPaymentReq(FirebaseAuthUtils.getEmail(),
                                                    priceRes.piggyback,
                                                    CityguidePrefs.mplaCard?.pan,
                                                    item.index?.toString()))
                                    },
                                    okText = "Zaplatit"
                            )
                        }
                    })
                }
            }
        }

        // Diffing by id string updates only the changed widgets instead of replacing the adapter
        // content.
        w.adapter?.updateDataUsingDiffByIdStr(model)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load starts here, once the activity and the widget container exist.
        refresh()
    }

    /**
     * The place is posted only when it differs from the current value. The plate is posted
     * whenever the stored value is non-blank, even when it is unchanged. postValue delivers both
     * later on the main thread.
     */
    fun refresh() {
        arguments?.getString(PLACE)?.let { place ->
            if (mplaPriceViewModel.place.value != place) mplaPriceViewModel.place.postValue(place)
        }
        if (!CityguidePrefs.mplaRz.isNullOrBlank()) {
            mplaPriceViewModel.plate.postValue(CityguidePrefs.mplaRz)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
