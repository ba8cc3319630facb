/*
 * Displays an average star rating and a count for the item identified by guid, fetching them
 * through RatingRepository when they are not already known. bind either renders the cached values
 * or starts getRating. getRating stores the result in rating and count and then calls refreshView,
 * which switches between the rating row, a no-rating message and a refresh link. The refresh link
 * and reload both rerun the fetch with the last bound holder.
 */
package cz.jalmevel.cityguide.widget

import android.widget.LinearLayout
import android.widget.TextView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class RatingWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_rating

    var rating: Float? = null
    var count: Int? = null

    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    var guid: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder

        val rootView = holder.itemView

        // Values set before bind, or kept from an earlier fetch, skip the repository request.
        val ratingReceived = rating != null && count != null

        if (ratingReceived) {
            rootView.findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(false)

            refreshView(holder)
        } else {
            getRating(holder)
        }


        rootView.findViewById<LinearLayout>(R.id.refreshLayout).setOnClickListener {
            getRating(holder)
        }
    }

    fun reload() {
        val holder = lastHolder

        if (holder != null) {
            getRating(holder)
        }
    }

    fun getRating(holder: MyDynamicWidget.DynamicViewHolder) {
        val rootView = holder.itemView

        // Without a guid nothing is fetched, and the view keeps its current state.
        val guid = this.guid ?: return
        val data = RatingRepository().rating(guid)
        // The view's context is cast to MainActivity here, so this widget must be shown inside
        // that activity.
        data.observeOnceWhenFinished(rootView.context as MainActivity, {
            if (it.status == Status.LOADING) {
                rootView.findViewById<LinearLayout>(R.id.progressBarFrameLayout)?.visible(true)
                rootView.findViewById<LinearLayout>(R.id.refreshLayout)?.visible(false)
            } else {
                rootView.findViewById<LinearLayout>(R.id.progressBarFrameLayout).visible(false)

                // When the result carries no data, both fields become null, which makes
                // refreshView show the refresh link.
                rating = it.data?.avgRating
                count = it.data?.count

                refreshView(holder)
            }
        })
    }

    fun refreshView(holder: MyDynamicWidget.DynamicViewHolder) {
        val rootView = holder.itemView

        rootView.findViewById<SimpleRatingBar>(R.id.ratingBar)?.rating = rating ?: 0f

        rootView.findViewById<TextView>(R.id.countTextView)?.text = "${count ?: 0}x"

        rootView.findViewById<TextView>(R.id.noRatinTextWidget)?.visible(rating == 0f || count == 0)

        rootView.findViewById<LinearLayout>(R.id.refreshLayout)?.visible(rating == null || count == null)

        // For example, avgRating 4.2 with count 5 shows 4.2 stars and "5x" in the rating row; a
        // count of 0 hides the row and shows the no-rating text instead.
        rootView.findViewById<LinearLayout>(R.id.ratingLayout)?.visible(rating != null && count != null
                && rating != 0f && count != 0)
    }
}
