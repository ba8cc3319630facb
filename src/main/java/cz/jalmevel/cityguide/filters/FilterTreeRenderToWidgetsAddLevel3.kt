package cz.jalmevel.cityguide.filters

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Adds a row widget for each visible filter it receives; the second filter argument is ignored.
 */
internal class FilterTreeRenderToWidgetsAddLevel3(
    private val widgets: MutableList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>,
    private val tree: FilterTree,
    private val usage: FilterUsage,
) : kotlin.jvm.functions.Function2<Filter, Filter, Unit> {
    override fun invoke(filter3: Filter, other: Filter) {
        // The row flag is true only when the usage is MAPBOX_LAYER.
        if (!filter3.hidden) widgets.add(tree.toRowWidget(filter3, usage == FilterUsage.MAPBOX_LAYER))
    }
}
