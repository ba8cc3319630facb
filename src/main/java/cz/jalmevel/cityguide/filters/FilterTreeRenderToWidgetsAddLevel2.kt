package cz.jalmevel.cityguide.filters

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Adds one widget per received filter to the shared list, choosing the widget kind from the usage
 * and the rows-only flag.
 */
internal class FilterTreeRenderToWidgetsAddLevel2(
    private val usage: FilterUsage,
    private val widgets: MutableList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>,
    private val tree: FilterTree,
    private val showOnlyRows: Boolean,
) : Function1<Filter, Unit> {
    override fun invoke(filter2: Filter) {
        when {
            // MAPBOX_STYLE is checked first, so a radio button widget is added even when the
            // filter is hidden.
            usage == FilterUsage.MAPBOX_STYLE -> widgets.add(tree.toRadioButtonWidget(filter2))
            // For other usages a hidden filter adds nothing.
            !filter2.hidden -> widgets.add(
                when {
                    // Row widgets get true only for MAPBOX_LAYER usage; without the rows-only flag
                    // a header widget is added instead.
                    showOnlyRows -> tree.toRowWidget(filter2, usage == FilterUsage.MAPBOX_LAYER)
                    else -> tree.toHeaderWidget(filter2)
                }
            )
        }
    }
}
