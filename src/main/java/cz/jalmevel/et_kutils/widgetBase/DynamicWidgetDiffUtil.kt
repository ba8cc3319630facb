/*
 * Gives DiffUtil the rules for comparing an old and a new list of dynamic widgets, so an update
 * can be sent to the list as inserts, removals, moves and changes.
 */
package cz.jalmevel.et_kutils.widgetBase

import androidx.recyclerview.widget.DiffUtil
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DynamicWidgetDiffUtil {

    class WidgetDiffCallback(private val oldWidgets: List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>,
                             private val newWidgets: List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldWidgets.size
        }

        override fun getNewListSize(): Int {
            return newWidgets.size
        }

        /**
         * Both id and idString must match, so two widgets with the same id but a different
         * idString count as a removal and an insert.
         */
        override fun areItemsTheSame(oldItemPos: Int, newItemPos: Int): Boolean {
            return (oldWidgets[oldItemPos].id == newWidgets[newItemPos].id
                && oldWidgets[oldItemPos].idString == newWidgets[newItemPos].idString)
        }

        /**
         * DiffUtil calls this only for pairs that passed areItemsTheSame. The widget's own
         * comparison decides whether the row is rebound.
         */
        override fun areContentsTheSame(oldItemPos: Int, newItemPos: Int): Boolean {
            return oldWidgets[oldItemPos].areContentsTheSame(newWidgets[newItemPos])
        }
    }
}
