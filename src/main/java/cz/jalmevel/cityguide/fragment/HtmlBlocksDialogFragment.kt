/*
 * Shows an alert dialog whose body is a widget list built from a JSON string of HTML blocks.
 * showDialog stores the title and the blocks in the argument bundle and shows the fragment under a
 * fixed tag. When loadData runs, showData renders the blocks through BlockRenderer with zero top
 * and horizontal margins and passes them to the base class adapter.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.html.utils.BlockConfig
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class HtmlBlocksDialogFragment: MyBaseDynamicWidgetDialogFragment() {

    override fun loadData() {
        super.loadData()
        showData()
    }

    override fun initDialog(
        layout: View,
    ): Dialog {
        return AlertDialog.Builder(requireContext()).setView(layout)
            .setTitle(arguments?.getString(TITLE) ?: "")
            .setPositiveButton(appContext.getString(cz.jalmevel.et_kutils.R.string.ok)) {_,_ ->
            }.create()
    }

    fun showData(){
        val htmlBlocks = arguments?.getString(HTML_BLOCKS)
        val model = MyDynamicWidgetListModel()

        // Without an HTML_BLOCKS argument the model stays empty, and the adapter is still updated
        // with that empty list.
        htmlBlocks?.also {htmlBlockss ->
            BlockRenderer.getWidgetsFromJson(htmlBlockss, customBlockConfig = BlockConfig().also { it.topMarginPx = 0
                it.horizontalMarginPx = 0 }).also { widgets ->
                model.addAll(widgets)
            }
        }
        // If the adapter is null, nothing is shown.
        adapter?.updateData(model)
    }

    companion object {
        const val HTML_BLOCKS = "HTML_BLOCKS"
        const val TITLE = "TITLE"
        fun showDialog(childFragmentManager:FragmentManager, title: String, htmlBlocks: String) {
            val transaction = childFragmentManager.beginTransaction();
            // If a fragment with this tag already exists, nothing new is shown, so repeated calls
            // do not stack dialogs; the transaction begun above then goes unused.
            childFragmentManager.findFragmentByTag("dialog_htm_blocks") ?: run {
                val dialog = HtmlBlocksDialogFragment()

                val bundle = Bundle()
                bundle.putString(TITLE, title)
                bundle.putString(HTML_BLOCKS, htmlBlocks)

                dialog.arguments = bundle
                dialog.show(transaction, "dialog_htm_blocks")

            }
        }

    }
}
