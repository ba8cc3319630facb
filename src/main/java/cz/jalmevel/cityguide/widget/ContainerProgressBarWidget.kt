/*
 * Shows a ContainerProgress as a label with the next emptying date and a bar that fills as that
 * date approaches. bind reads containerProgress, which must be set beforehand.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ContainerProgress
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_parking_progress_bar.view.*

class ContainerProgressBarWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var containerProgress: ContainerProgress? = null

    override val viewLayoutId = R.layout.widget_parking_progress_bar

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.run {
            textView.text = containerProgress?.getNextEmptingDateString()
            progressBar.progressDrawable = appContext.getETDrawable(R.drawable.parking_progress_bar_free)
            textView.setTextColor(appContext.getETColor(R.color.black))

            // With a null model, both max and progress become 0.
            progressBar.max = containerProgress?.period?.toInt() ?: 0
            // The bar fills by days already elapsed. For example, a period of 14 with 3 days to go
            // gives max 14 and progress 11.
            progressBar.progress = progressBar.max - (containerProgress?.getDaysToNextEmpting() ?: 0)

        }
    }

}
