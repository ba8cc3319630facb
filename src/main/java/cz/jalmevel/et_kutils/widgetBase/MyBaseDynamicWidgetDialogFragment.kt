/*
 * Shows a MyDynamicWidgetRecyclerAdapter list inside an AlertDialog with a title and a cancel
 * button. onCreateDialog inflates a fresh layout each time and keeps one adapter across dialogs.
 * It calls loadData, then attaches the adapter. Subclasses hook in through initAdditional,
 * createAdapter, loadData and initDialog.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityLinearLayoutManager

abstract class MyBaseDynamicWidgetDialogFragment : DialogFragment(), AdapterView.OnItemClickListener {

    protected var recyclerView: RecyclerView? = null

    var adapter: MyDynamicWidgetRecyclerAdapter? = null
        protected set

    var layoutManager: RecyclerView.LayoutManager? = null


    open var title: String = ""

    open val accessibilityIsList: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()

        // A recycler left attached from an earlier dialog is dropped before the new layout is
        // inflated.
        if (recyclerView?.parent != null) {
            recyclerView = null
        }

        val view = activity!!.layoutInflater.inflate(R.layout.fragment_my_dynamic_base_dialog, null)

        recyclerView = view.findViewById(R.id.recyclerView)
        // A new manager is built for each dialog but is attached only if the recycler has none
        // yet.
        layoutManager = EtAccessibilityLinearLayoutManager(requireContext(), recyclerView!!, accessibilityIsList)
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }

        val padding = getDp(20)
        recyclerView?.setPadding(padding, padding, padding, 0)

        // Kept across dialogs, so only the first onCreateDialog creates it.
        if (adapter == null) {
            adapter = createAdapter()
        }

        loadData()

        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        return initDialog(view)
    }

    open fun initDialog(layout: View): Dialog {

        return AlertDialog.Builder(activity!!)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(getAppContext().getString(R.string.cancel)) { _, _ -> }
                .create()
    }

    open fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
    }

    protected open fun initAdditional() {
    }

    open fun loadData() {
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {

    }

    /**
     * Replacing the model with an empty list model means the next dialog starts empty until
     * loadData fills it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        adapter?.model = MyDynamicWidgetListModel()
        super.onDismiss(dialog)
    }

    /**
     * Dismissing here triggers onDismiss above, so pausing also empties the list.
     */
    override fun onPause() {
        dialog?.dismiss()
        super.onPause()
    }
}
