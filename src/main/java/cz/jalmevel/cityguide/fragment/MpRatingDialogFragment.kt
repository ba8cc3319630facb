/*
 * Shows a rating dialog whose body is a dynamic widget list holding either the rating editor or a
 * single progress widget. newInstance puts the item id into the arguments bundle, but the refresh
 * delegate goes only into a field. The Send click reads the id and rating, posts them through
 * RatingRepository and observes the result once it finishes. While the request is LOADING, the
 * progress widget shows and both buttons are disabled. On success the returned item goes to the
 * delegate, a toast confirms and the dialog closes; on errors a toast appears and the editor is
 * restored.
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

class MpRatingDialogFragment : MyBaseDynamicWidgetDialogFragment() {
    override var title = appContext.getString(R.string.rating_dialog_fragment_title)
    var sendButton: Button? = null
    var cancelButton: Button? = null
    var ratingWidget: RatingEditWidget = W.ratingEditWidget()
    var iRefreshDelegate: IMpRefreshDelegate? = null

    companion object {
        const val ID = "ID"

        /**
         * The id is stored under the ID key, and the Send click reads it back from the arguments.
         */
        fun newInstance(id: Long, iRefreshDelegate: IMpRefreshDelegate): MpRatingDialogFragment {
            val fragment = MpRatingDialogFragment()
            fragment.iRefreshDelegate = iRefreshDelegate
            val b = Bundle()
            b.putLong(ID, id)
            fragment.arguments = b
            return fragment
        }
    }

    /**
     * After the base loading, the first content shown is the rating editor, not the progress
     * widget.
     */
    override fun loadData() {
        super.loadData()
        showData()
    }

    override fun initDialog(layout: View): Dialog {
        // The positive button gets a null listener here, and its real handler is attached in the
        // show listener. That way a Send click does not close the AlertDialog automatically, and
        // dismissal happens only on success. setCancelable(false) stops back presses and outside
        // taps from closing it.
        val alertDialog = AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setView(layout)
            .setCancelable(false)
            .setPositiveButton(appContext.getString(R.string.send), null)
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
            }
            .create()

        // getButton returns the buttons only once the dialog is shown, so they are looked up and
        // wired here.
        alertDialog.setOnShowListener { p0 ->
            sendButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            sendButton?.setOnClickListener {
                // This returns early only when arguments is null; a missing key would give 0.
                val id = arguments?.getLong(ID) ?: return@setOnClickListener
                // If rating holds a fraction, toInt() drops it, so 3.5 would be sent as 3.0.
                val rating = ratingWidget?.rating?.toInt() ?: return@setOnClickListener
                RatingRepository().addMpRating(id, rating.toDouble(), ratingWidget?.description
                    ?: "").observeOnceWhenFinished(this@MpRatingDialogFragment) { r ->
                    if (r.status == Status.SUCCESS) {
                        // The delegate is refreshed only when the response carries an item.
                        r?.data?.item?.let { iRefreshDelegate?.refresh(it) }
                        appContext.toast(appContext.getString(R.string.rating_successfully_sent))
                        alertDialog.dismiss()
                    } else if (r.status == Status.ERROR) {
                        appContext.toast(appContext.getString(R.string.rating_failed_to_send))
                    } else if (r.status == Status.ERROR_CONNECTION) {
                        appContext.toast(appContext.getString(R.string.rating_failed_to_send_connection))
                    }

                    // Every status other than LOADING restores the editor and re-enables the
                    // buttons, success included.
                    if (r.status == Status.LOADING) {
                        showProgressBar()
                    } else {
                        showData()
                    }
                }
            }
        }

        return alertDialog
    }

    /**
     * The list is replaced with a single ProgressWidget, and both buttons are disabled so nothing
     * can be sent twice or cancelled mid-request.
     */
    fun showProgressBar() {
        val data = MyDynamicWidgetListModel()
        sendButton?.isEnabled = false
        cancelButton?.isEnabled = false
        data.add(ProgressWidget())
        adapter?.updateData(data)
    }

    /**
     * The same ratingWidget instance is reused, so the entered rating and description survive the
     * progress phase.
     */
    fun showData() {
        val data = MyDynamicWidgetListModel()
        sendButton?.isEnabled = true
        cancelButton?.isEnabled = true
        data.add(ratingWidget)
        adapter?.updateData(data)
    }
}
