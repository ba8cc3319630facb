/*
 * Shows one comment in a card, with its text and its formatted date. It also shows an optional
 * strip of image thumbnails, built as a nested SlideWidget inside contentFrameLayout. Each
 * thumbnail gets a click listener that opens PhotoPagerFragment over all of the comment's images,
 * starting at the tapped one. The card's long-click listener and colours come from public fields
 * set before bind.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.tickets.TicketComment
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_comment.view.*
import java.util.ArrayList

class TicketCommentWidget(idStr:String? = null) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idStr ?: "") {

    override val viewLayoutId = R.layout.widget_comment
    var comment:TicketComment? = null

    var longClickListener: View.OnLongClickListener? = null

    var tintColor = appContext.getETColor(R.color.black)
    var backgroundColor = appContext.getETColor(R.color.white)

    /**
     * The hash is the comment date in epoch milliseconds, or null when the comment or its date is
     * null.
     */
    override fun getHash(): String? {
        return comment?.date?.time?.toString()
    }

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView
        with(view) {

            // The selectable-item ripple is added only when a long-click listener exists and the
            // device runs API 23 or later.
            if(longClickListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                val value = TypedValue()
                cardView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                cardView.foreground = ContextCompat.getDrawable(holder.itemView.context, value.resourceId)
            }

            // Passing null replaces any listener left from an earlier bind of a reused view.
            cardView?.setOnLongClickListener(longClickListener)
            cardView.setCardBackgroundColor(backgroundColor)
            textView.setTextColor(tintColor)
            textView.text = comment?.text
            dateTexView.visible(true)
            dateTexView.text = comment?.date?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)
            // The size is given in pixels, converted from 10 dp.
            dateTexView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDp(10f))

            val dialogSlideItems = arrayListOf<SlideWidget.SliderItem>()
            val photos = arrayListOf<PhotoPagerFragment.Photo>()
            // Photo ids are the list indices, so images [a, b] give ids 0 and 1; tapping b later
            // opens the pager at id 1.
            comment?.images?.forEachIndexed { index, url ->
                photos.add(PhotoPagerFragment.Photo().apply {
                    this.id = index.toLong()
                    this.url = url
                })
            }

            // This walks the same list as the loop above, so photos[index] is always in range and
            // its id is non-null.
            comment?.images?.forEachIndexed { index, s ->
                dialogSlideItems.add(
                    SlideWidget.SliderItem(
                        "",
                        "",
                        null,
                        s,
                        null,
                        getOpenGalleryClickListener(this.context,photos, photos[index].id!!)
                    )
                )
            }

            // Clears a slider added by an earlier bind, so reused views do not stack thumbnail
            // strips.
            this.contentFrameLayout.removeAllViews()
            // Without images, the frame stays empty.
            if(dialogSlideItems.isNotEmpty()){
                val slider = SlideWidget().apply {
                    this.list = dialogSlideItems
                    this.paddingTopPx = getDp(4)
                    this.paddingBottomPx = 0
                    this.heightPx = getDp(70)
                    this.cornerRadiusPx = getDp(10f)
                    this.spaceBetwenImagesPx = getDp(4)
                    this.paddingLeftPx = getDp(0)
                    this.paddingRightPx = getDp(0)
                }

                // The slider is inflated into the frame and bound by hand, outside any adapter.
                val holder = slider.getViewHolder(this.contentFrameLayout)
                slider.bindView(holder)
                contentFrameLayout.addView(holder.itemView)
            }
        }
    }

    /**
     * The listener works only when the context is a MainActivity; for any other context, a tap
     * does nothing. It hides the toolbar and replaces the container with the pager on the back
     * stack. It commits even after state has been saved.
     */
    fun getOpenGalleryClickListener(
        context: Context,
        photos: ArrayList<PhotoPagerFragment.Photo>,
        selectedPhotoId: Long
    ): View.OnClickListener {
        return View.OnClickListener {
            (context as? MainActivity)?.hideToolbar()
            (context as? MainActivity)?.supportFragmentManager?.beginTransaction()?.addToBackStack(
                "PhotoPagerFragment")?.replace(R.id.container, PhotoPagerFragment.Companion.newInstance(
                    photos,
                    selectedPhotoId,
                    true
                ), "PhotoPagerFragment")?.commitAllowingStateLoss()
        }
    }

}
