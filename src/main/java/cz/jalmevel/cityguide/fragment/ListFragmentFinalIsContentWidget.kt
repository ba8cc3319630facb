/*
 * Predicate over dynamic widgets that returns true for instances of five widget types or their
 * subclasses: list item headers, spaces, V2 list items, business cards and text widgets. Any other
 * widget gives false. Because it is an object, one shared instance serves every caller.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.widget.BusinessCardWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

internal object ListFragmentFinalIsContentWidget : (MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>) -> Boolean {
    override fun invoke(v: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>): Boolean = v is ListItemWidgetHeader || v is SpaceWidget || v is ListItemWidgetV2 || v is BusinessCardWidget || v is TextWidget
}
