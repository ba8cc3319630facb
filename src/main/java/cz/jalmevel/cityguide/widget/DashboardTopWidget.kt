/*
 * Binds a dashboard header row inside a RecyclerView. It sets the row height to heightPx, attaches
 * onClick to the settings image, and pushes that image down by topInset pixels of top margin. It
 * shows imageRes when that value is set, so all fields must be assigned before bind runs.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class DashboardTopWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_top_dashboard
    var topInset = 0
    var heightPx = ViewGroup.LayoutParams.WRAP_CONTENT
    var imageRes: Int? = null
    var onClick: View.OnClickListener? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder){
        val view = holder.itemView

        // The cast assumes the row's parent is a RecyclerView, and params of any other type would
        // throw here.
        val params = view.layoutParams as RecyclerView.LayoutParams
        params.height = heightPx
        view.layoutParams = params

        // A null onClick removes any listener left from an earlier bind.
        view.findViewById<AppCompatImageView>(R.id.imgSettings).setOnClickListener(onClick)

        val imageViewParams = view.findViewById<AppCompatImageView>(R.id.imgSettings).layoutParams as? ViewGroup.MarginLayoutParams
        imageViewParams?.topMargin = topInset
        if(imageViewParams != null){
            view.findViewById<AppCompatImageView>(R.id.imgSettings).layoutParams = imageViewParams
        }


        // With no imageRes, the image view keeps whatever it already shows.
        imageRes?.let {
            view.findViewById<AppCompatImageView>(R.id.imageAppCOmpactImageView).setImageResource(it)
        }
    }

}
