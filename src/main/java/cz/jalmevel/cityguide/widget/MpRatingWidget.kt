/*
 * Shows a rating and the number of ratings for an item. When both cached values are set, bind
 * draws them through refreshView; otherwise it calls getRating. The refresh button calls getRating
 * with the same holder. reload calls getRating with the holder kept from the last bind.
 */
package cz.jalmevel.cityguide.widget

import android.widget.LinearLayout
import android.widget.TextView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class MpRatingWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId = R.layout.widget_rating


    var rating: Float? = null
    var count: Int? = null
    var guid: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder
        with(holder.itemView){
            findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(false)
            if(rating != null && count != null){
                findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(false)
                refreshView(holder)
            } else {
                getRating(holder)
            }
            findViewById<LinearLayout>(R.id.refreshLayout).setOnClickListener {
                getRating(holder)
            }
        }
    }

    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    /**
     * Does nothing until bind has run at least once.
     */
    fun reload(){
        val holder = lastHolder
        if(holder != null){
            getRating(holder)
        }
    }

    fun getRating(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView){

        }
    }

    fun refreshView(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView){
            findViewById<SimpleRatingBar>(R.id.ratingBar)?.rating = rating ?: 0f
            findViewById<TextView>(R.id.countTextView)?.text = "${count ?: 0}x"
            // Example: rating 0f with count 5 shows the no-rating text and hides the rating and
            // refresh layouts. Rating 4.5 with count 12 shows only the bar and the text 12x.
            // Either value null shows the refresh layout.
            findViewById<TextView>(R.id.noRatinTextWidget)?.visible(rating == 0f || count == 0)
            findViewById<LinearLayout>(R.id.refreshLayout)?.visible(rating == null || count == null)
            findViewById<LinearLayout>(R.id.ratingLayout)?.visible(!(rating == null || count == null || rating == 0f || count == 0))
        }
    }

}
