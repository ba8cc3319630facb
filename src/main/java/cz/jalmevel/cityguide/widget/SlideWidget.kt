/*
 * Shows a horizontally paged strip of cards, each with optional top text, bottom text, an image
 * and a click handler. bind sizes the widget's root view and, when list is set, gives the
 * ViewPager a new ImagePagerAdapter built from the style fields. The adapter copies those values
 * when it is built, so they must be set before bind runs. For each position, the adapter inflates
 * a card, applies the corner radius, margins and text gravity, and loads the image.
 */
package cz.jalmevel.cityguide.widget

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.GlideUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class SlideWidget() : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_slide
    var list: ArrayList<SliderItem>? = null

    /**
     * Applied as the root view's height in bind; the default lets the content decide the height.
     */
    var heightPx = ViewGroup.LayoutParams.WRAP_CONTENT
    var cornerRadiusPx = getDp(0f).toFloat()
    var spaceBetwenImagesPx = getDp(0)
    /**
     * Fraction of the pager width each page takes: 0.4 shows about two and a half cards at once.
     */
    var pageWidthPercent = 0.4f
    var textGravity = Gravity.CENTER_VERTICAL

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val itemView = holder.itemView
        itemView.layoutParams.height = heightPx
        // Assigning the params back goes through setLayoutParams, which requests a new layout so
        // the new height takes effect.
        itemView.layoutParams = itemView.layoutParams

        // With a null list the pager's adapter is left unchanged.
        list?.let {
            itemView.findViewById<ViewPager>(R.id.viewPager).adapter = ImagePagerAdapter(it, cornerRadiusPx, spaceBetwenImagesPx, pageWidthPercent, textGravity)
        }
    }

    class ImagePagerAdapter(val listImagesRes: ArrayList<SliderItem>, val cornerRadiusPx: Float, val spaceBetweenImagesPx: Int, val pageWidth: Float = 0.4f, val textGravity: Int = Gravity.CENTER_VERTICAL) : PagerAdapter() {

        override fun getCount() = listImagesRes.size

        /**
         * Each page key returned by instantiateItem is the page view itself, so identity decides
         * the match.
         */
        override fun isViewFromObject(view: View, `object`: Any) = `object` == view

        override fun getPageWidth(position: Int): Float {
            return pageWidth
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            val view = LayoutInflater.from(container.context).inflate(R.layout.slider_view, null)
            view.findViewById<CardView>(R.id.cardView).radius = cornerRadiusPx

            // Only the first card gets a left margin, while every card gets a right margin, so
            // neighbours are spaced once; with 8 px this gives 8 before the first card and 8
            // between each pair. If the params are not FrameLayout params, no margin is set.
            if (position == 0) {
                (view.findViewById<CardView>(R.id.cardView).layoutParams as? FrameLayout.LayoutParams)?.leftMargin = spaceBetweenImagesPx
            }
            (view.findViewById<CardView>(R.id.cardView).layoutParams as? FrameLayout.LayoutParams)?.rightMargin = spaceBetweenImagesPx

            view?.findViewById<LinearLayout>(R.id.textLinearLayout)?.setGravity(textGravity)

            if (listImagesRes[position].topText.isBlank()) {
                view.findViewById<TextView>(R.id.topTextView).visible(false)
            } else {
                view.findViewById<TextView>(R.id.topTextView).visible(true)
                view.findViewById<TextView>(R.id.topTextView).text = listImagesRes[position].topText
            }

            view.findViewById<TextView>(R.id.bottomTextView).text = listImagesRes[position].bottomText

            // Image sources are tried in order: resource id, local path, then URL; only the first
            // one present is loaded, and with none the image view keeps its inflated content.
            if (listImagesRes.get(position).imagegRes != null) {
                GlideUtils.load(listImagesRes[position].imagegRes!!, view.findViewById<AppCompatImageView>(R.id.appCompactImageView), null, getAppContext(), true)
            } else if (!listImagesRes.get(position).path.isNullOrBlank()) {
                // A null result from getLocalFilePath loads nothing.
                val path = PreparatorUtils.getLocalFilePath(listImagesRes[position].path!!)
                path?.let {
                    Glide.with(getAppContext()).asBitmap().load(it).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true).placeholder(cz.jalmevel.et_kutils.R.drawable.placeholder).error(cz.jalmevel.et_kutils.R.drawable.placeholder).into(view.findViewById<AppCompatImageView>(R.id.appCompactImageView))
                }

            } else if (!listImagesRes.get(position).url.isNullOrBlank()) {
                GlideUtils.load(listImagesRes.get(position).url ?: "", view.findViewById<AppCompatImageView>(R.id.appCompactImageView), null, getAppContext(), true)
            }

            view.findViewById<CardView>(R.id.cardView).setOnClickListener(listImagesRes[position].onClick)

            // The page must be attached to the container and returned as its key for
            // isViewFromObject and destroyItem to work.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            // The key is the view returned by instantiateItem, so it can be cast back and removed.
            container.removeView(view as View)
        }
    }

    data class SliderItem(
            var topText: String = "",
            var bottomText: String = "",
            var imagegRes: Int? = null,
            var url: String? = null,
            var path: String? = null,
            var onClick: View.OnClickListener? = null
    )
}
