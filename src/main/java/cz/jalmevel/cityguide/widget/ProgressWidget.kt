/*
 * Renders the widget_progress layout as a list item with no data to bind, so bind leaves the view
 * unchanged.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ProgressWidget() :
    MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId = R.layout.widget_progress

    override fun bind(holder: DynamicViewHolder) {
    }
}
