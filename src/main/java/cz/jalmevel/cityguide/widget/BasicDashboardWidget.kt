/*
 * Holds the shared display state of dashboard tiles: icon, background bitmap, bubble label and
 * colors, tint, column count, computed width and section. It also makes tiles draggable by marking
 * the holder for drag and drop and starting a drag on long press.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap

import androidx.recyclerview.widget.ItemTouchHelper

import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

abstract class BasicDashboardWidget: MyNoIdDynamicWidget<DynamicViewHolder>() {

    var iconUrl: String? = null
    var backgroundBitmap: Bitmap? = null

    var bubbleText: String? = null
    var bubbleColor: Int? = null
    var bubbleTintColor: Int? = null
    var tint: Int? = null
    var columns = 2
    var computedWidth = -1f

    var section = SectionBrief()

    override fun bindItemTouchHelper(holder: DynamicViewHolder, touchHelper: ItemTouchHelper?) {
        super.bindItemTouchHelper(holder, touchHelper)
        holder.isDragAndDrop = true

        holder.itemView.setOnLongClickListener {
            // With a null touchHelper, the long press starts nothing.
            touchHelper?.startDrag(holder)
            // Returning false reports the long click as not consumed.
            false
        }
    }
}
