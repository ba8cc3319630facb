/*
 * Shows parking availability as a progress bar with a caption, and switches to a full style when
 * value equals fullValue. bind first sets caption, colours and drawable. It then sets the bar's
 * max and a progress raised to at least 11 percent of max. Finally it registers a one-shot layout
 * listener that, once the bar has a width, widens a small nonzero value to at least 40dp of fill,
 * or fills the whole bar when value is 0. progress drives the initial fill, while value drives the
 * caption and the later layout checks.
 */
package cz.jalmevel.cityguide.widget

import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ParkingProgressBarWidget: MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_parking_progress_bar

    var progress: Int = 0
    var max: Int = 100
    var value: Int = 0
    var postfixText: String = "volno"
    var fullValue: Int = 0

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            // The caption is built from value, max and postfixText, so value 12 with max 50 gives
            // 12 z 50 volno. When value equals fullValue, the caption no longer shows the numbers.
            if (value != fullValue) {
                findViewById<TextView>(R.id.textView).text = "$value z $max $postfixText"
                findViewById<ProgressBar>(R.id.progressBar).progressDrawable =
                    appContext.getETDrawable(R.drawable.parking_progress_bar_free)
                findViewById<TextView>(R.id.textView).setTextColor(
                    appContext.getETColor(R.color.black)
                )
            } else {
                findViewById<TextView>(R.id.textView).text = "plno"
                findViewById<TextView>(R.id.textView).setTextColor(
                    appContext.getETColor(R.color.white)
                )
                findViewById<ProgressBar>(R.id.progressBar).progressDrawable =
                    appContext.getETDrawable(R.drawable.parking_progress_bar_full)
            }

            findViewById<ProgressBar>(R.id.progressBar).apply {
                max = this@ParkingProgressBarWidget.max
                // The minimum fill is 11 percent of max. With max 200 the floor is 22, so a
                // progress of 5 shows as 22 while a progress of 30 stays 30.
                val realProgress = (this@ParkingProgressBarWidget.max / 100f) * 11
                progress = if (realProgress > this@ParkingProgressBarWidget.progress) {
                    realProgress.toInt()
                } else {
                    this@ParkingProgressBarWidget.progress
                }

                // uprava progressu, pokud by hodnota byla uzsi nez 40dp
                viewTreeObserver.takeIf { it.isAlive }?.run {
                    // The bar's width is zero until layout, so the check waits for the first
                    // global layout. The listener removes itself on that first call, so it runs
                    // once per bind.
                    this.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            findViewById<ProgressBar>(R.id.progressBar).viewTreeObserver.removeOnGlobalLayoutListener(
                                this
                            )

                            val textViewWidth = 40f.dp
                            // This is the share of the bar that 40dp covers. If 40f.dp comes to
                            // 120 px on a 600 px bar, the share is 0.2, and with max 50
                            // calculatedPercentValue becomes 10.
                            val percentageWidth =
                                textViewWidth / findViewById<ProgressBar>(R.id.progressBar).width.toFloat()

                            val calculatedPercentValue = percentageWidth * this@ParkingProgressBarWidget.max

                            // The comparison uses value, not progress. A nonzero value below the
                            // threshold sets progress to the threshold, so value 4 with threshold
                            // 10 gives progress 10. Value 0 gives a full bar, and in any other
                            // case the progress set earlier stays.
                            when {
                                (this@ParkingProgressBarWidget.value < calculatedPercentValue && this@ParkingProgressBarWidget.value != 0) -> {
                                    findViewById<ProgressBar>(R.id.progressBar).apply {
                                        progress = calculatedPercentValue.toInt()
                                    }
                                }
                                this@ParkingProgressBarWidget.value == 0 -> {
                                    findViewById<ProgressBar>(R.id.progressBar).apply {
                                        progress = this@ParkingProgressBarWidget.max
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }
}
