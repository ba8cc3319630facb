/*
 * Lists the app's icon drawables for visual checking, grouped by icon set. showData collects every
 * R.drawable field name starting with "icon_" by reflection. If the remote config supplies an icon
 * set, it adds a set picker to the model and pushes the model to the adapter. Picking a set runs
 * showWidgetsForSet on that same model. Each show method first removes the ListItemWidgetV2 rows
 * and then adds newly resolved ones, so the picker stays and rows are replaced rather than
 * stacked.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget

import java.util.TreeMap

class DebugIconFragment : BaseDynamicWidgetFragmentV2() {


    /**
     * The set whose icons are listed now; onSelected rebuilds the rows only when the picked set
     * differs from this value.
     */
    var lastSelectedSet = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.debug_icon_fragment_title)
    }

    /**
     * Shows the toolbar with the section title and a back button, and turns off bottom-navigation
     * handling for this screen.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(
            title = sectionTitle,
            showBack = true
        )
        (activity as MainActivity).handleBottomNavigation(handle = false)
    }

    fun showWidgetsForErrorProof(model: MyDynamicWidgetListModel) {
        // Only list rows are removed, so other widgets in the model, such as the picker, keep
        // their place.
        model.removeAll { it is ListItemWidgetV2 }

        val data = mutableListOf<ListItem>()
        // The range 0..100 is inclusive, so this builds 101 rows titled with their index.
        for (i in 0 .. 100) {
            val itemFull = ItemFull()
            itemFull.title = appContext.getString(R.string.title) + " " + i
            itemFull.type = ItemType.NONE.value
            data.add(ListItem(itemFull, null))
        }

        model.addAll(ListItemResolver.resolve(data, navigator))
        w.adapter?.updateData(model)
    }

    fun showWidgetsDemo(fields: List<String>, setId: String, model: MyDynamicWidgetListModel) {
        model.removeAll { it is ListItemWidgetV2 }

        val items = listOf(
            "icon_analyza_thoseg",
            "icon_analyza_thoseo",
        ).map {
            val itemFull = ItemFull()
            itemFull.title = it
            itemFull.type = ItemType.NONE.value
            itemFull.iconUrl = "assets://$it"
            itemFull
        }.map { ListItem(it, null) }

        model.addAll(ListItemResolver.resolve(items, navigator))
        w.adapter?.updateData(model)
    }

    fun showWidgetsForSet(fields: List<String>, setId: String, model: MyDynamicWidgetListModel) {
        model.removeAll { it is ListItemWidgetV2 }

        val modelFields = fields
            .filter { it.endsWith(setId) }
            .map { it.replace("icon_", "") }
            .map { it.replace("_$setId", "") }
            .map {
            val itemFull = ItemFull()
            itemFull.title = it
            itemFull.type = ItemType.NONE.value
            itemFull.iconUrl = "assets://$it?set=$setId"
            itemFull
            }.map { ListItem(it, null) }

        // Resolved rows are added after whatever is still in the model, so they follow the picker.
        model.addAll(ListItemResolver.resolve(modelFields, navigator))
        w.adapter?.updateData(model)
    }

    /**
     * The model built here is captured by the picker's onSelected closure, so later selections
     * change the same model that the adapter was given.
     */
    override fun showData() {
        w.hideLoading()
        val model = MyDynamicWidgetListModel()

        // names of all drawable resources that are icons
        val modelFieldsAll = R.drawable::class.java
            .fields
            .map { it.name }
            .filter { it.startsWith("icon_") }

        // the picker is shown only when the remote config provides an icon set
        RC_UI.iconSet?.firstOrNull()?.let { selectedSet ->
            val widget = TextPickerWidget<String, String>()
            widget.title = appContext.getString(R.string.icon_set)
            widget.paddingTopPx = getDp(16)
            widget.paddingLeftPx = getDp(16)
            widget.paddingRightPx = getDp(16)
            widget.paddingBottomPx = getDp(16)
            // Loading is shown and hidden around a synchronous rebuild of the rows.
            widget.onSelected = { set ->

                w.showLoading()

                if (lastSelectedSet != set) {
                    lastSelectedSet = set
                    showWidgetsForSet(modelFieldsAll, set, model)
                }

                w.hideLoading()
            }
            // The first set from the remote config becomes the picker's initial selection.
            widget.selectedItem = selectedSet
            // TreeMap sorts the entries by key string, so the picker order is "00", "1", "2",
            // "mb", "thoseg", "thoseo", because digits sort before letters.
            widget.texts = TreeMap(
                mapOf(
                    "mb" to "mb",
                    "thoseg" to "thoseg",
                    "00" to "00 (Strakonice)",
                    "1" to "1 (Pisek)",
                    "2" to "2 (Pribram)",
                    "thoseo" to "thoseo (Outline - Uvaly)"

                )
            )
            model.add(widget)

            // The adapter is updated only inside this let, so with no remote icon set nothing is
            // pushed and the list stays empty.
            w.adapter?.updateData(model)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
