/*
 * Shows a dialog where the user ticks categories and subcategories from a FilterConf passed in the
 * fragment arguments, then hands the edited FilterConf to the parent fragment on OK.
 * onCreateDialog inflates the layout, wires the layout manager and adapter, and calls loadData.
 * loadData runs showData, which reads the arguments and pushes a widget list into the adapter;
 * only then is the adapter attached and the AlertDialog built. The checkbox listeners write
 * checked flags straight into the category objects reached through filterConf, so the positive
 * button passes on whatever state those flags have reached.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.CompoundButton
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.widget.MPFilterRowWidget
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityLinearLayoutManager
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class MpCategoryPickerDialog : MyBaseDynamicWidgetDialogFragment() {

    override var title: String = "Výběr kategorií"

    var filterConf: FilterConf? = null

    override fun loadData() {
        super.loadData()

        showData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        initAdditional()

        // drop a recycler view that is still attached to a parent before re-init
        if (recyclerView?.parent != null) {
            recyclerView = null
        }

        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.fragment_my_dynamic_base_dialog, null)
        recyclerView = view.findViewById(R.id.recyclerView)

        // The !! throws if the inflated layout has no recyclerView view; a layout manager already
        // set on the view is kept.
        layoutManager = EtAccessibilityLinearLayoutManager(requireContext(), recyclerView!!, accessibilityIsList)
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }
        val padding = getDp(0)
        recyclerView?.setPadding(padding, padding, padding, 0)

        // An adapter left from an earlier dialog creation on this fragment is reused rather than
        // replaced.
        if (null == adapter) {
            adapter = createAdapter()
        }

        // Data is loaded after the adapter exists but before it is attached, so updateData in
        // showData does not find a null adapter here.
        loadData()

        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        return initDialog(view)
    }

    override fun initDialog(layout: View): Dialog {
        return AlertDialog.Builder(requireContext())
            .setView(layout)
            .setPositiveButton(appContext.getString(R.string.ok)) { _, _ ->
                filterConf?.let {
                    // If the parent fragment is not an MpItemCreateFragment, the cast yields null
                    // and the chosen categories are silently dropped.
                    val parent = parentFragment
                    val parentFragment = parent as? MpItemCreateFragment
                    parentFragment?.cattegoriesChoosen(it)
                }
            }
            .create()
    }

    fun showData() {
        println("XXX init dialog showData")
        val data = MyDynamicWidgetListModel()
        // Each call re-reads the configuration from the arguments and replaces filterConf; without
        // arguments it becomes null and an empty list is shown.
        filterConf = arguments?.getParcelable<FilterConf>(FILTER_CONF) as? FilterConf

        filterConf?.categories?.let {
            for (category in it) {
                val main = category.main
                // A category with at least one subcategory gets a plain header with no checkbox;
                // otherwise the main category itself is a checkable row.
                if (category.subCategories.isNullOrEmpty() == false) {
                    // title only for having subcategories
                    val textWidget = TextWidget()
                    textWidget.text = main?.name ?: ""
                    textWidget.paddingLeftPx = getDp(24)
                    textWidget.textSize = getDp(18f)
                    textWidget.textColor = appContext.getETColor(cz.jalmevel.cityguide.R.color.white)
                    textWidget.backgroundColor = appContext.getThemeColor(cz.jalmevel.cityguide.R.attr.primaryEtColor)
                    data.add(textWidget)
                } else {
                    val widget = MPFilterRowWidget(main?.id ?: "-1")
                    widget.backgroundColor = appContext.getThemeColor(cz.jalmevel.cityguide.R.attr.primaryEtColor)
                    widget.textColor = appContext.getETColor(cz.jalmevel.cityguide.R.color.white)
                    widget.text = main?.name ?: ""
                    widget.checked = main?.checked == true
                    widget.tintColor = appContext.getETColor(cz.jalmevel.cityguide.R.color.white)
                    widget.onCheckedChanges = CompoundButton.OnCheckedChangeListener { widget, checked ->
                        main?.checked = checked
                    }
                    data.add(widget)
                }

                // Subcategory rows follow their header; a null or empty subcategory list adds
                // nothing.
                category.subCategories?.forEach { subCat ->
                    val widget = MPFilterRowWidget(subCat.id ?: "-1")
                    widget.text = subCat.name ?: ""
                    widget.checked = subCat.checked
                    widget.tintColor = appContext.getThemeColor(cz.jalmevel.cityguide.R.attr.primaryEtColor)
                    // Finds the category by main id and sets the matching subcategory, then checks
                    // the main category exactly when any subcategory is checked, e.g. unticking
                    // the only checked one of two clears the main flag.
                    widget.onCheckedChanges = CompoundButton.OnCheckedChangeListener { widget, checked ->
                        val mainCat = filterConf?.categories?.firstOrNull { it.main?.id == main?.id }
                        mainCat?.subCategories?.firstOrNull { it?.id == subCat.id}?.let {
                            it.checked = checked
                        }
                        if (main != null) {
                            val enableMain = mainCat?.subCategories?.firstOrNull { sub -> sub.checked } != null
                            main.checked = enableMain
                        }


                    }
                    data.add(widget)

                }
            }
        }

        adapter?.updateData(data)
    }

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        val mapperContextPhone = MyMapperContext()
        return MyDynamicWidgetRecyclerAdapter(requireContext(), mapperContextPhone)
    }

    companion object {
        const val FILTER_CONF = "FILTER_CONF"
        fun newInstance(filterConf: FilterConf): MpCategoryPickerDialog {
            val fragment = MpCategoryPickerDialog()
            val args = Bundle()
            args.putParcelable(FILTER_CONF, filterConf)
            fragment.arguments = args
            return fragment
        }
    }

}
