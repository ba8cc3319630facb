/*
 * Dynamic list widget that shows one bitmap: bind runs the default holder setup, then puts the
 * current bitmap into the layout's image view.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap
import android.widget.ImageView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class ImageBitmapWidget(idString: String = "-1") : MyDynamicWidget<DynamicViewHolder>(-1L, idString) {
    override val viewLayoutId: Int = R.layout.widget_image_bitmap
    /**
     * Read on each bind, so a new value shows only after the next bind; null clears the image
     * view.
     */
    var bitmap: Bitmap? = null


    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        holder.itemView.findViewById<ImageView>(R.id.imageView).let { imageView ->

            imageView.setImageBitmap(bitmap)

        }
    }
}
