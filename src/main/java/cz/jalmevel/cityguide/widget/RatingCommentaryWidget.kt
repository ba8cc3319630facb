/*
 * Shows the rating comments for the entry given by guid, fetching them from RatingRepository when
 * no list is stored and otherwise redrawing from the stored list. getRatingCommentary shows a
 * progress frame while loading, stores the result in commentaryList and then calls refreshView.
 * refreshView switches between the content, retry and empty-state views and inflates one row per
 * comment. lastHolder keeps the most recently bound holder, so reaload can fetch again from
 * outside a bind.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.RatingComment
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_commentary_rating.view.*

class RatingCommentaryWidget() :
    MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId = R.layout.widget_commentary_rating

    // With a null guid, nothing is fetched and the retry view gets no click listener.
    var guid: String? = null
    // Null means not loaded yet or a load that returned no data; an empty list means there are no
    // ratings.
    var commentaryList: List<RatingComment>? = null


    var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder
        // Only a bind with no stored list, including one after a load that returned null, triggers
        // a fetch.
        if (commentaryList == null) {
            getRatingCommentary(holder)
        } else {
            refreshView(holder)
        }
    }

    fun getRatingCommentary(holder: DynamicViewHolder) {
        with(holder.itemView) {
            guid?.let {
                // The view's context is cast to MainActivity, so this widget must be inflated
                // within that activity or the cast throws.
                RatingRepository().ratingComments(it).observeOnceWhenFinished(context as MainActivity) {
                    if (it.status == Status.LOADING) {
                        progressBarFrameLayout?.visible(true)
                        contentLinearLayout?.visible(false)
                        refreshLayout?.visible(false)
                    } else {
                        progressBarFrameLayout?.visible(false)

                        // A null data value here makes refreshView show the retry view.
                        commentaryList = it.data
                        refreshView(holder)
                    }
                }

                // Tapping the retry view repeats the fetch with the same holder.
                refreshLayout.setOnClickListener {
                    getRatingCommentary(holder)
                }
            }
        }
    }

    // Does nothing until bind has run at least once.
    fun reaload() {
        lastHolder?.let {
            getRatingCommentary(it)
        }
    }

    fun refreshView(holder: DynamicViewHolder) {
        with(holder.itemView) {
            // A null list shows the retry view instead of the content.
            contentLinearLayout?.visible(commentaryList != null)
            refreshLayout?.visible(commentaryList == null)

            // Shown only for a loaded list that is empty.
            noRatingTextView.visible(commentaryList?.size == 0)

            contentLinearLayout?.removeAllViews()

            commentaryList?.forEach { ratingComment ->
                val inflater =
                    appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
                val v = inflater?.inflate(R.layout.layout_rating_comment, null)
                v?.findViewById<TextView>(R.id.descriptionTextView)?.text = ratingComment.description
                v?.findViewById<SimpleRatingBar>(R.id.ratingBar)?.rating = ratingComment.rating?.toFloat() ?: 0F
                v?.findViewById<TextView>(R.id.dateTexView)?.text = ratingComment.createdAtText
                contentLinearLayout?.addView(v)
            }
        }
    }
}
