/*
 * Hook that lets callers supply their own widget for a block: renderCustomWidget for top-level
 * blocks, renderCustomTableWidget for blocks inside table cells.
 */
package cz.jalmevel.et_kutils.html.utils

import cz.jalmevel.et_kutils.html.parser.Block
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

interface IRederCustomWidget {
    fun renderCustomWidget(block: Block): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
    fun renderCustomTableWidget(block: Block): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>
}
