/*
 * List item that only inflates the progress layout; binding has no data to apply.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import cz.jalmevel.et_kutils.R

class ProgressWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int get() = R.layout.widget_progress

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
    }
}
