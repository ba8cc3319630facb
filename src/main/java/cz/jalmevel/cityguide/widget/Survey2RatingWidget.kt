/*
 * Shows a configurable star rating and reports user changes. bind pushes stars, indicator mode,
 * step size and the stored rating onto the RatingBar and can show a statistics line. It then
 * attaches a listener that writes each new value back into rating before passing it to delegate.
 */
package cz.jalmevel.cityguide.widget

import android.widget.RatingBar
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class Survey2RatingWidget(id: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, id) {
    override val viewLayoutId: Int
        get() = R.layout.widget_survey2_rating

    var delegate: IRatingWidgetDelegate? = null
    var rating = 0f
    /**
     * When true, the bar becomes an indicator only and the user cannot change it.
     */
    var disabled = false
    var showStats = false
    var statistiticsCount: Int? = null
    var statisticsAverage: Float? = null
    var stepSize = 1F
    var stars = 5

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {

        (holder.itemView.findViewById<RatingBar>(R.id.ratingBar))?.numStars = stars
        (holder.itemView.findViewById<RatingBar>(R.id.ratingBar))?.setIsIndicator(disabled)
        val tv = holder.itemView.findViewById<TextView>(R.id.countTextView)
        // The statistics text is filled only when both the average and the count are present.
        if (statisticsAverage != null && statistiticsCount != null) {
            tv?.text = "Průměrné hodnocení: $statisticsAverage (${statistiticsCount} hlasů)"
        }
        (holder.itemView.findViewById<RatingBar>(R.id.ratingBar))?.setOnRatingBarChangeListener(null)
        (holder.itemView.findViewById<RatingBar>(R.id.ratingBar))?.stepSize = stepSize
        // The old listener was cleared just above and the new one is attached only afterward, so
        // restoring the stored rating here does not call delegate.
        holder.itemView.findViewById<RatingBar>(R.id.ratingBar).rating = rating
        tv.visible(showStats)
        (holder.itemView.findViewById<RatingBar>(R.id.ratingBar))?.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar?, fl: Float, p2: Boolean) {
                // The value is kept in the widget so a later bind restores what the user picked.
                rating = fl
                delegate?.changed(rating)
            }
        }

        )
    }
}
