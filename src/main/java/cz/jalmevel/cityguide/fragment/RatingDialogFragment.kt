/*
 * Dialog for sending a rating of the item whose id is passed as ET_GUID. Its only content is one
 * reused RatingEditWidget. The send click posts the rating through RatingRepository and switches
 * between a progress widget and the rating widget as the returned status changes. On success it
 * refreshes the delegate, shows a toast and closes; on an error it shows a toast and stays open
 * for another try.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.cityguide.widget.ProgressWidget
import cz.jalmevel.cityguide.widget.RatingEditWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class RatingDialogFragment : MyBaseDynamicWidgetDialogFragment() {
    companion object {
        const val ET_GUID = "ET_GUID"

        /**
         * The delegate is kept in a field rather than in the arguments, and it is called after a
         * successful send.
         */
        fun newInstance(etGuid: String, iRefreshDelegate: IRefreshDelegate): RatingDialogFragment =
            RatingDialogFragment().apply {
                this.iRefreshDelegate = iRefreshDelegate
                arguments = Bundle().apply {
                    putString(ET_GUID, etGuid)
                }
            }
    }

    var iRefreshDelegate: IRefreshDelegate? = null
    var sendButton: Button? = null
    var cancelButton: Button? = null

    override var title: String = appContext.getString(R.string.rating_dialog_fragment_title)

    /**
     * One instance serves the whole dialog, so the user's input is still there when showData
     * re-adds it after a failed send.
     */
    var ratingWidget: RatingEditWidget = W.ratingEditWidget()

    /**
     * Nothing is fetched; loading only shows the rating widget.
     */
    override fun loadData() {
        super.loadData()
        showData()
    }

    /**
     * Not cancelable, so back presses and taps outside don't close it; only the buttons do.
     */
    override fun initDialog(layout: View): Dialog = AlertDialog.Builder(requireActivity())
        .setTitle(title)
        .setView(layout)
        .setCancelable(false)
        .setPositiveButton(appContext.getString(R.string.send), null)
        .setNegativeButton(getString(R.string.cancel)) { _, _ ->
            // do nothing and dialog will close
        }
        .create().apply {
            // The buttons exist only once the dialog is shown. Setting the positive button's click
            // listener here keeps AlertDialog from dismissing on each click, so the dialog stays
            // open while sending and after errors.
            setOnShowListener {
                sendButton = this.getButton(AlertDialog.BUTTON_POSITIVE)
                cancelButton = this.getButton(AlertDialog.BUTTON_NEGATIVE)
                sendButton?.setOnClickListener {
                    // If ET_GUID is missing or the rating is null, the click does nothing; a null
                    // description is sent as an empty string.
                    arguments?.getString(ET_GUID)?.let { etGuid ->
                        ratingWidget?.let { widget ->
                            widget.rating?.toInt()?.let { rating ->
                                RatingRepository().addRating(etGuid, rating, widget.description ?: "").observeOnceWhenFinished(this@RatingDialogFragment) {
                                    if (it.status == Status.SUCCESS) {
                                        iRefreshDelegate?.refresh()
                                        appContext.toast(appContext.getString(R.string.rating_successfully_sent))
                                        this.dismiss()
                                    } else if (it.status == Status.ERROR) {
                                        appContext.toast(appContext.getString(R.string.rating_failed_to_send))
                                    } else if (it.status == Status.ERROR_CONNECTION) {
                                        appContext.toast(appContext.getString(R.string.rating_failed_to_send_connection))
                                    }
                                    // Any status other than LOADING re-enables both buttons and
                                    // restores the rating widget.
                                    if (it.status == Status.LOADING)
                                        showProgressBar()
                                    else
                                        showData()
                                }
                            }
                        }
                    }
                }
            }
        }

    fun showProgressBar() {
        val adapterData = MyDynamicWidgetListModel()
        // Both buttons are disabled so that no second send or cancel can start while a request
        // runs.
        sendButton?.isEnabled = false
        cancelButton?.isEnabled = false
        adapterData.add(ProgressWidget())
        adapter?.updateData(adapterData)
    }

    fun showData() {
        val adapterData = MyDynamicWidgetListModel()
        sendButton?.isEnabled = true
        cancelButton?.isEnabled = true
        adapterData.add(ratingWidget)
        adapter?.updateData(adapterData)
    }
}
