/*
 * A departures header with zero padding on every side. bind applies the base default binding and
 * then sets the warning text. The no-argument constructor uses id -1, which also becomes the
 * string id "-1".
 */
package cz.jalmevel.cityguide.widget

import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class DepartsHeaderWidget : MyDynamicWidget<DynamicViewHolder> {
	override var paddingLeftPx: Int? = 0
	override var paddingRightPx: Int? = 0
	override var paddingTopPx: Int? = 0
	override var paddingBottomPx: Int? = 0

	var text = ""

	constructor() : this(-1)
	constructor(id: Long) : super(id, "$id")

	override val viewLayoutId = R.layout.widget_depart_header
	override fun bind(holder: DynamicViewHolder) {
		// The default binding runs first, so the text set next is the last thing written to the
		// view.
		bindDefault(holder)
		val view = holder.itemView

		view.findViewById<TextView>(R.id.textWarning).text = text
	}
}
