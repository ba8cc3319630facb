/*
 * Binds one row of a list: a title, an optional subtitle, a left image, an optional bubble badge
 * and an optional arrow. The left image is one of three things: a thumbnail that Glide loads from
 * a local file or a URL, a bundled placeholder, or a tinted icon over a background set by
 * configuration. Callers set the public properties first and then call bind() with a view holder
 * that may be recycled, so bind() resets the image state before applying any field. bind() also
 * stores the holder in lastHolder, which lets changeIconTo swap the icon on the row already shown.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import kotlin.random.Random

/**
 * A negative id2 is replaced by a random Long, but id2Str still defaults to the passed value, so
 * ListItemWidgetV2(-1) gets a random numeric id while its string id is "-1".
 */
class ListItemWidgetV2(
    id2: Long,
    id2Str: String = id2.toString()
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    // sometimes we need to set id manually, let generate at some cases just random id
    if (id2 < 0) Random.nextLong() else id2,
    id2Str
) {
    var titleText: String = ""
    var subtitleText: String = ""
    /**
     * When a color property is null, bind() skips setTextColor, so the view keeps whatever color
     * it already had.
     */
    var titleTextColor: Int? = appContext.getThemeColor(R.attr.listItemTitleColor)
    var subtitleTextColor: Int? = null
    var icon: Icon? = null
    var thumbnailUrl: String? = null
    var thumbnailPath: String? = null
    /**
     * Left and right padding of both title and subtitle, in pixels; the icon branch of bind()
     * overrides it with list_item_padding_text_icon.
     */
    var paddigBetweenViewsPx: Int = appContext.resources.getDimensionPixelSize(R.dimen.list_item_padding_text)
    var showBubble = false
    var hideLeftIcon = false
    var hideArrowIconIcon = false
    override val viewLayoutId = R.layout.widget_listitem_v2

    var imageScaleType = ImageView.ScaleType.CENTER_CROP
    /**
     * Set on every bind() and read by changeIconTo; it stays null until the first bind.
     */
    var lastHolder: DynamicViewHolder? = null
    var hashForDiff: String? = null

    // bubble stuff
    var bubbleText: String? = null
    var bubbleColor: Int? = null
    var bubbleTintColor: Int? = null

    /**
     * Stores the icon for later binds and, if a holder has already been bound, pushes the drawable
     * straight into its imageThumb without a full rebind.
     */
    fun changeIconTo(icon: Icon) {
        this.icon = icon
        lastHolder?.itemView
            ?.findViewById<AppCompatImageView>(R.id.imageThumb)
            ?.setImageDrawable(icon.getDrawable())
    }

    /**
     * Every view is written from the current properties, because the holder may still show a
     * previous item; each branch therefore sets visibility both ways rather than only turning
     * things on.
     */
    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        //reset
        lastHolder = holder
        val view = holder.itemView
        // Cancels any Glide load still headed for this recycled image view, so a slow request from
        // an earlier item cannot land on this row.
        Glide.with(appContext).clear(view.findViewById<AppCompatImageView>(R.id.imageThumb))

        view.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

        view.findViewById<AppCompatImageView>(R.id.imageThumb).scaleType = imageScaleType

        val textTitle = view.findViewById<TextView>(R.id.textTitle)
        // The title's lineCount is only known after layout, so the subtitle line limit is set just
        // before the first draw; the listener removes itself so it runs once per bind.
        textTitle.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                textTitle.viewTreeObserver.removeOnPreDrawListener(this)
                return onPreDrawTitle(view)
            }
        })

        val bc = view.findViewById<CardView>(R.id.bubbleCardView)
        bc.visible(showBubble)

        // bind
        view.findViewById<TextView>(R.id.textTitle).text = titleText
        if (titleTextColor != null) view.findViewById<TextView>(R.id.textTitle).setTextColor(titleTextColor!!)
        view.findViewById<TextView>(R.id.textTitle).setPadding(paddigBetweenViewsPx, 0, paddigBetweenViewsPx, 0)
        view.findViewById<TextView>(R.id.textSubtitle).setPadding(paddigBetweenViewsPx, 0, paddigBetweenViewsPx, 0)
        if (subtitleTextColor != null) view.findViewById<TextView>(R.id.textSubtitle).setTextColor(subtitleTextColor!!)


        // The icon background starts hidden and only the icon branch below shows it again.
        view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)

        // thumb
        if (thumbnailUrl.isNullOrBlank().not()) {
            view.findViewById<ProgressBar>(R.id.progressBar).apply {
                indeterminateDrawable.setColorFilter(
                    appContext.getThemeColor(R.attr.primaryEtColor),
                    PorterDuff.Mode.SRC_IN
                )
                visibility = View.VISIBLE
            }

            val vertMargin = appContext.resources.getDimension(R.dimen.list_item_thumbnail_vertical_margin).toInt()
            val leftMargin = appContext.resources.getDimension(R.dimen.list_item_thumbnail_left_margin).toInt()
            val lp = view.findViewById<AppCompatImageView>(R.id.imageThumb).layoutParams as? ViewGroup.MarginLayoutParams
            lp?.setMargins(leftMargin, vertMargin, vertMargin, vertMargin)
            view.findViewById<AppCompatImageView>(R.id.imageThumb).layoutParams = lp

            if (thumbnailUrl!!.startsWith("placeholder://")) {
                val name = thumbnailUrl!!.substring("placeholder://".length)
                view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageResource(R.drawable.placeholder)
                view.findViewById<ProgressBar>(R.id.progressBar).visible(false)
            } else {
                view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(null)

                // resolve a local file to load, if there is one
                val fileToLoad = PreparatorUtils.getImageToLoadByGlide(thumbnailUrl)

                if (fileToLoad != null) {
                    // Int.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the width is capped at
                    // 65dp (130px at density 2) while the height follows the image.
                    val glideOptions: RequestOptions = RequestOptions
                        .fitCenterTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(65.dp, Int.MIN_VALUE)

                    // skipMemoryCache(true) with DiskCacheStrategy.ALL makes repeat loads come
                    // from the disk cache instead of memory; only this local-file path also shows
                    // a placeholder while loading.
                    Glide
                        .with(appContext)
                        .asBitmap()
                        .load(fileToLoad)
                        .apply(glideOptions)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .placeholder(cz.jalmevel.et_kutils.R.drawable.placeholder)
                        .error(cz.jalmevel.et_kutils.R.drawable.placeholder)
                        .listener(defaultListenerBitmap(view.findViewById<ProgressBar>(R.id.progressBar)))
                        .into(view.findViewById<AppCompatImageView>(R.id.imageThumb))
                } else {

                    val glideOptions: RequestOptions = RequestOptions
                        .fitCenterTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(65.dp, Int.MIN_VALUE)

                    Glide
                        .with(appContext)
                        .asBitmap()
                        .load(thumbnailUrl!!)
                        .apply(glideOptions)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .error(cz.jalmevel.et_kutils.R.drawable.placeholder)
                        .listener(defaultListenerBitmap(view.findViewById<ProgressBar>(R.id.progressBar)))
                        .into(view.findViewById<AppCompatImageView>(R.id.imageThumb))

                }

                view.findViewById<AppCompatImageView>(R.id.imageThumb).setPadding(listOf(0))

            }
        } else if (icon != null) {
            // in case of icon padding between is larger than normal
            val tmpPading = appContext.resources.getDimensionPixelSize(R.dimen.list_item_padding_text_icon)
            // Icons use a wider gap between the image and the text than thumbnails do.
            view.findViewById<TextView>(R.id.textTitle).setPadding(tmpPading, 0, tmpPading, 0)
            view.findViewById<TextView>(R.id.textSubtitle).setPadding(tmpPading, 0, tmpPading, 0)

            val vertMargin = appContext.resources.getDimension(R.dimen.list_item_icon_vertical_margin).toInt()
            val leftMargin = appContext.resources.getDimension(R.dimen.list_item_icon_left_margin).toInt()
            val lp = view.findViewById<AppCompatImageView>(R.id.imageThumb).layoutParams as? ViewGroup.MarginLayoutParams
            lp?.setMargins(leftMargin, vertMargin, vertMargin, vertMargin)
            view.findViewById<AppCompatImageView>(R.id.imageThumb).layoutParams = lp

            view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(true)
            // The background is drawn only when the configuration supplies a URL; in
            // black-and-white style every "tint" in the path becomes "bwstyle" (for example
            // "bg_tint.png" becomes "bg_bwstyle.png") and the tint is forced to black.
            if (!RC_UI.iconListBackgroundUrl.isNullOrEmpty()) {
                var assetPath = RC_UI.iconListBackgroundUrl
                // asset black-white
                if (CityguidePrefs.useBWStyle) {
                    assetPath = assetPath?.replace("tint", "bwstyle")
                }

                val imageDrawableUrl = assetPath
                val listTintColor = if (CityguidePrefs.useBWStyle)
                    appContext.getETColor(R.color.black)
                else ColorsUtils.colorFromRGB(RC_UI.colors.iconListBackgroundColor ?: "#000000")

                // Configured insets are in dp and converted to pixels; the bottom padding uses the
                // top inset value.
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).setPadding(
                    RC_UI.iconListBackgroundInset.left.dp,
                    RC_UI.iconListBackgroundInset.top.dp,
                    RC_UI.iconListBackgroundInset.right.dp,
                    RC_UI.iconListBackgroundInset.top.dp,
                )
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).setImageDrawable(Icon(imageDrawableUrl, listTintColor).getDrawable())

            } else {
                view.findViewById<AppCompatImageView>(R.id.imageThumbBg).setImageDrawable(null)
            }

            view.findViewById<AppCompatImageView>(R.id.imageThumb).setPadding(
                RC_UI.iconListInset.left.dp,
                RC_UI.iconListInset.top.dp,
                RC_UI.iconListInset.right.dp,
                RC_UI.iconListInset.top.dp,
            )

            view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(icon!!.getDrawable())
        }

        val containerLeft = view.findViewById<ConstraintLayout>(R.id.container)
        // The container's layout height is saved in a view tag on first bind, so that a recycled
        // row can get it back after hideLeftIcon has forced it to 65dp.
        if (containerLeft.getTag(R.id.container) == null) containerLeft.setTag(R.id.container, containerLeft.layoutParams.height)
        if (hideLeftIcon) {
            view.findViewById<AppCompatImageView>(R.id.imageThumb).visible(false)
            view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)
            view.findViewById<ConstraintLayout>(R.id.container).layoutParams.height = 65.dp
        } else {
            view.findViewById<AppCompatImageView>(R.id.imageThumb).visible(true)
            // Only imageThumb is shown again here; imageThumbBg keeps the visibility chosen by the
            // thumbnail or icon branch above.
            containerLeft.layoutParams.height = containerLeft.getTag(R.id.container) as Int
        }

        view.findViewById<AppCompatImageView>(R.id.imgArrow).visible(!hideArrowIconIcon)

        // subtitle
        if (subtitleText.length > 0) {
            view.findViewById<TextView>(R.id.textSubtitle).visible(true)
            view.findViewById<TextView>(R.id.textSubtitle).text = subtitleText
        } else {
            view.findViewById<TextView>(R.id.textSubtitle).visible(false)
        }

        val containerFL = view.findViewById<ConstraintLayout>(R.id.container)

        // getDimension returns pixels, and pxToDp turns that back into the dimen's dp value, which
        // is then applied as sp so the system font scale acts on top; for example 16dp is 32px at
        // density 2, which becomes 16sp.
        if (RC.hasScalableFont) {
            // because of font Scaling fucking up the UI we need to re-setup the text sizes
            view.findViewById<TextView>(R.id.textTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, appContext.resources.getDimension(R.dimen.text_normal).pxToDp)
            view.findViewById<TextView>(R.id.textSubtitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, appContext.resources.getDimension(R.dimen.text_small).pxToDp)
        }

        // bubble stuff
        if (bubbleText != null && bubbleText!! != "") {
            view.findViewById<TextView>(R.id.textBubble).apply {
                visibility = View.VISIBLE

                val bubbleDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // GradientDrawable clamps the corner radius to half the smaller side, so 999dp
                    // gives a pill shape at any badge size.
                    cornerRadius = 999F.dp.toFloat()
                    bubbleColor?.let { setColor(it) }
                }
                background = bubbleDrawable


                // A null bubbleTintColor leaves the text color from earlier binds or the layout.
                text = bubbleText.toString()
                if (bubbleTintColor != null) {
                    setTextColor(bubbleTintColor!!)
                }
            }
        } else {
            view.findViewById<TextView>(R.id.textBubble).visibility = View.GONE
        }
    }

    private fun onPreDrawTitle(view: View): Boolean {
        // A title that wraps to two or more lines limits the subtitle to one line; otherwise it
        // may use two. Returning true lets the current draw go ahead with the new limit.
        val lines = view.findViewById<TextView>(R.id.textTitle).lineCount

        if (lines > 1) {
            view.findViewById<TextView>(R.id.textSubtitle).maxLines = 1
        } else {
            view.findViewById<TextView>(R.id.textSubtitle).maxLines = 2
        }
        return true
    }

    /**
     * Returns the caller-set hashForDiff unchanged, so the value is null unless it was assigned.
     */
    override fun getHash(): String? {
        return hashForDiff
    }

    var thumbnailTarget: CustomTarget<Bitmap>? = null

    // hides the progress bar once the thumbnail load finishes
    private fun defaultListenerBitmap(progressBar: View) = object : RequestListener<Bitmap> {
        // Both callbacks only hide the spinner and return false, so Glide still puts the bitmap or
        // the error drawable into the target itself.
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            progressBar.visible(false)
            return false
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            progressBar.visible(false)
            return false
        }
    }
}
