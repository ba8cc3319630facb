/*
 * Predicate over dynamic widgets that returns true only for list headers, spacers, list items,
 * business cards and plain text widgets, and false for any other widget.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.widget.BusinessCardWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

internal object BlockCleaningFragmentIsListWidget : (MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>) -> Boolean {
    /**
     * The checks use is, so a subclass of any listed widget also counts as a list widget.
     */
    override fun invoke(widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>): Boolean =
            widget is ListItemWidgetHeader ||
                    widget is SpaceWidget ||
                    widget is ListItemWidgetV2 ||
                    widget is BusinessCardWidget ||
                    widget is TextWidget
}
