/*
 * Shows the details of one parking payment as a list of widgets, driven by a view model. On
 * creation, the payment passed in the arguments bundle is posted into the view model. The view
 * model's observer then rebuilds the list through showData. Pull-to-refresh posts the payment id
 * to the view model, and the view model's loading and error live data drive the refresh spinner
 * and an OK dialog. The fragment must be built with newInstance so that its arguments carry the
 * payment under DATA.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.os.Bundle
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.MPLAPaymentRes
import cz.jalmevel.cityguide.model.MpDates
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.viewModel.MPError
import cz.jalmevel.cityguide.viewModel.MplaDetailViewModel
import cz.jalmevel.cityguide.widget.MPLAImageTextWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import androidx.lifecycle.ViewModelProvider

class MplaDetailFragment : SectionWidgetFragment() {
    /**
     * Created on first access and scoped to this fragment through ViewModelProvider(this), so it
     * is shared by every observer registered in onCreate.
     */
    val mpladetailViewModel: MplaDetailViewModel by lazy {
        ViewModelProvider(this).get(MplaDetailViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = "Přehled parkování"

        mpladetailViewModel?.loading?.observe(this) {
            w.swipeLayout?.isRefreshing = it
        }
        w.swipeToRefresh {
            refresh()
        }
        mpladetailViewModel.error?.observe(this) {
            if (it != null) {
                showError(it)
            }
        }
        mpladetailViewModel.paymentResVal?.observe(this) {
            if (it != null) {
                showData()
            }
        }
        // postValue delivers the value later on the main thread, so the observer registered above
        // receives it and calls showData; a missing argument posts null, which that observer
        // ignores.
        mpladetailViewModel.paymentResVal.postValue(arguments?.getParcelable<MPLAPaymentRes>(
            DATA
        ))
    }

    fun showError(error: MPError) {
        context?.showOkDialog(error.title ?: "", error.subtitle ?: "")
    }

    fun refresh() {
        // Takes the id from the original argument rather than the view model's current payment;
        // with no arguments or a null id nothing is posted.
        arguments?.getParcelable<MPLAPaymentRes>(DATA)?.id?.let{
            mpladetailViewModel.paymentId.postValue(it)
        }
    }

    override fun showData() {
        // Does nothing while the view model holds no payment; otherwise it builds a fresh list
        // that fully replaces the adapter's data.
        mpladetailViewModel.paymentResVal.value?.let {
            val newData = MyDynamicWidgetListModel()
            newData.add(
                W.departsDepartsHeader(
                "Pro znovu načtení aktuálního přehledu potáhněte směrem dolů. Za úspěšnou platbu parkovného je považován stav \"Zaplaceno\". Detailní informace o úspěšné platbě jsou odeslány na Váš email."))

            newData.add(W.baseTextWidget(it.text?:""))

            newData.add(MPLAImageTextWidget().apply {
                // A null amount or currency becomes an empty string, so amount 50 with a null
                // currency shows "50 ".
                text = "${it.amount ?: ""} ${it.currency ?: ""}"
                iconRes = R.drawable.penize
            })

            newData.add(MPLAImageTextWidget().apply {
                text = CityguideDateUtils.getFormattedDate(MpDates(startDate = it.paidFrom, endDate = it.paidTill))
                iconRes = R.drawable.hodiny
            })

            newData.add(MPLAImageTextWidget().apply {
                // Map the server payment status to its label, icon and colour
                when (it.status) {
                    "unpaid" -> {
                        text = "Neúspěšná platba"
                        iconRes = R.drawable.neuspech
                        textColor = Color.parseColor("#cb2020")
                    }
                    "pending" -> {
                        text = "Platba čeká na dokončení"
                        iconRes = R.drawable.nacitani
                        textColor = Color.parseColor("#f2c026")
                    }
                    "paid" -> {
                        text = "Zaplaceno"
                        iconRes = R.drawable.zatrzeno
                        textColor = Color.parseColor("#519d2f")
                    }
                    else -> {
                        // Any other status, including null, lands here and reuses the pending
                        // colour.
                        text = "Neznámý stav"
                        iconRes = R.drawable.pozor
                        textColor = Color.parseColor("#f2c026")
                    }
                }
            })
            w.adapter?.updateData(newData)
        }
    }

    companion object {
        /**
         * Bundle key shared by newInstance, onCreate and refresh.
         */
        val DATA = "DATA"

        fun newInstance(data: MPLAPaymentRes): MplaDetailFragment {
            return MplaDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(DATA, data)
                }
            }
        }
    }
}
