/*
 * Renders a survey question as a collapsible rating bar whose value is kept in ratingVal across
 * binds. bind lets the base class set the title and applies the stored expanded flag. It then
 * restores the rating with the listener detached and reattaches a listener that records every
 * change. Tapping the title row flips the flag and animates the bar.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import android.widget.LinearLayout

import com.iarcuschin.simpleratingbar.SimpleRatingBar

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class RatingSurvayWidget(index: Int) : SurvayBaseWidget(index) {
    override val viewLayoutId = R.layout.widget_rating_survay

    /**
     * This holds the last rating reported by the bar and starts at zero. bind reads it back into
     * the view.
     */
    var ratingVal: Float = 0F

    override fun setResult(json: String) {
        TODO("not implemented")
    }

    override fun bind(holder: DynamicViewHolder) {
        super.bind(holder)
        val view = holder.itemView
        if (expanded) view.findViewById<SimpleRatingBar>(R.id.ratingBar).visibility = View.VISIBLE
        else view.findViewById<SimpleRatingBar>(R.id.ratingBar).visibility = View.GONE
        // The listener is detached before the rating is set from code. Otherwise the old listener,
        // which may belong to a different widget that used this recycled view, would receive the
        // restored value.
        view.findViewById<SimpleRatingBar>(R.id.ratingBar).setOnRatingBarChangeListener(null)
        view.findViewById<SimpleRatingBar>(R.id.ratingBar).rating = ratingVal
        // Every change is stored, not just those with fromUser true.
        view.findViewById<SimpleRatingBar>(R.id.ratingBar).setOnRatingBarChangeListener(
                SimpleRatingBar.OnRatingBarChangeListener { _, rating, fromUser -> ratingVal = rating })
        view.findViewById<LinearLayout>(R.id.titleLinearLayout)
                .setOnClickListener {
                    // The flag is stored on the widget, so the next bind shows the bar open or
                    // closed to match.
                    expanded = !expanded
                    expanded.let {
                        if (it) view.findViewById<SimpleRatingBar>(R.id.ratingBar).expand()
                        else view.findViewById<SimpleRatingBar>(R.id.ratingBar).collapse()
                    }
                }
    }
}
