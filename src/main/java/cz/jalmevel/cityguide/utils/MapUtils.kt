/*
 * Turns map items into marker bitmaps: each builder inflates a layout, fills it with an image,
 * icon or text and colours, then renders the view to a bitmap and adds a gray glow with
 * doHighlightImage. Container pins are built differently. getContainerBitmap paints one equal pie
 * slice per container string, keeps only the slices inside the pin drawable with maskingImage,
 * adds the glow, then trims the transparent border with cropBitmapTransparency. SymbolGenerator
 * does the measure, layout and draw that turns an unattached view into a bitmap.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.widget.ImageViewCompat

import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.MapBoxMapFragment
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.tickets.Ticket

import java.io.File

class MapUtils {
    companion object {
        /**
         * Always shows the icon from iconUrl, never a photo. A null iconTint leaves both the icon
         * and the marker frame with the colours set in the layout.
         */
        fun getBasicMarkerBitmap(
            context: Context,
            item: Ticket,
            iconUrl: String?,
            @ColorInt iconTint: Int? = context.getThemeColor(R.attr.colorPrimary)
        ): Bitmap {
            val view = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
            val imgUrl = item.images?.firstOrNull()
            // The inset is applied only around the icon, and the values are converted from dp to
            // pixels.
            view.findViewById<AppCompatImageView>(R.id.imageThumb).setPadding(
                RC_UI.iconMapPinInset.left.getDp(),
                RC_UI.iconMapPinInset.top.getDp(),
                RC_UI.iconMapPinInset.right.getDp(),
                RC_UI.iconMapPinInset.bottom.getDp()
            )
            val iconHelper = Icon(iconUrl)
            iconHelper.tint = iconTint
            val iconDrawable = iconHelper.getDrawable()
            view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(iconDrawable)
            // The frame tint is set only when a tint is given, so a null tint leaves the frame's
            // layout colour in place.
            iconTint?.let {
                ImageViewCompat.setImageTintList(
                    view.findViewById<AppCompatImageView>(R.id.markerFrame),
                    ColorStateList.valueOf(it)
                )
            }
            // Renders the unattached view into a bitmap, then adds the glow.
            return doHighlightImage(MapBoxMapFragment.SymbolGenerator.generate(view))
        }

        /**
         * Prefers the item's thumbnail over the icon. The tint is non-null here, so the frame is
         * always tinted.
         */
        fun getBasicMarkerBitmap(
            context: Context,
            item: MPItem,
            iconUrl: String?,
            @ColorInt iconTint: Int = context.getThemeColor(R.attr.colorPrimary)
        ): Bitmap {
            val view = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
            if (!item.thumbnailUrl.isNullOrBlank()) {
                val b = PreparatorUtils.getImageToLoadByGlide(item.thumbnailUrl)
                // The when has no else branch, so any other result type leaves imageThumb without
                // an image.
                when (b) {
                    is Bitmap -> {
                        view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageBitmap(b)
                    }
                    is File -> {
                        // BitmapFactory.decodeFile returns null for a file it cannot decode, which
                        // leaves the view empty.
                        view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageBitmap(BitmapFactory.decodeFile(b.absolutePath))
                    }
                }
            } else {
                // The padding is set only on the icon path, so a thumbnail photo fills the whole
                // slot.
                view.findViewById<AppCompatImageView>(R.id.imageThumb).setPadding(
                    RC_UI.iconMapPinInset.left.getDp(),
                    RC_UI.iconMapPinInset.top.getDp(),
                    RC_UI.iconMapPinInset.right.getDp(),
                    RC_UI.iconMapPinInset.bottom.getDp()
                )
                val iconHelper = Icon(iconUrl)
                iconHelper.tint = iconTint
                view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(iconHelper.getDrawable())
            }

            ImageViewCompat.setImageTintList(
                view.findViewById<AppCompatImageView>(
                    R.id.markerFrame
                ), ColorStateList.valueOf(iconTint)
            )

            return doHighlightImage(
                MapBoxMapFragment.SymbolGenerator.generate(view)
            )
        }

        /**
         * Works the same as the MPItem overload, but reads the thumbnail from thumbnailPath.value.
         * A null path is treated as blank.
         */
        fun getBasicMarkerBitmap(
                context: Context,
                item: Item,
                iconUrl: String?,
                @ColorInt iconTint: Int = context.getThemeColor(R.attr.colorPrimary)
        ): Bitmap {
            val view = LayoutInflater.from(context).inflate(R.layout.marker_layout, null)
            if (!item.thumbnailPath?.value.isNullOrBlank()) {
                val b = PreparatorUtils.getImageToLoadByGlide(item.thumbnailPath?.value)
                when (b) {
                    is Bitmap -> {
                        view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageBitmap(b)
                    }
                    is File -> {
                        view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageBitmap(BitmapFactory.decodeFile(b.absolutePath))
                    }
                }
            } else {
                view.findViewById<AppCompatImageView>(R.id.imageThumb).setPadding(
                        RC_UI.iconMapPinInset.left.getDp(),
                        RC_UI.iconMapPinInset.top.getDp(),
                        RC_UI.iconMapPinInset.right.getDp(),
                        RC_UI.iconMapPinInset.bottom.getDp()
                )
                val iconHelper = Icon(iconUrl)
                iconHelper.tint = iconTint
                view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(iconHelper.getDrawable())
            }

            ImageViewCompat.setImageTintList(
                    view.findViewById<AppCompatImageView>(
                            R.id.markerFrame
                    ), ColorStateList.valueOf(iconTint)
            )

            return doHighlightImage(
                    MapBoxMapFragment.SymbolGenerator.generate(view)
            )
        }


        /**
         * Has the same behaviour as getStringBitmapFromColor, but its default colours are resolved
         * through appContext.
         */
        fun getStringBitmap(
            context: Context,
            text: String,
            @ColorInt pinColor: Int = appContext.getETColor(R.color.gray),
            @ColorInt textColor: Int = appContext.getETColor(R.color.white),
            infoIconDrawable: Drawable? = null
        ): Bitmap {

            return getStringBitmapFromColor(
                context, text, pinColor, textColor, infoIconDrawable
            )
        }

        fun getStringBitmapFromColor(
            context: Context,
            text: String,
            @ColorInt pinColor: Int = etColor(R.color.gray),
            @ColorInt textColor: Int = etColor(R.color.white),
            infoIconDrawable: Drawable? = null
        ): Bitmap {
            val layout_text_pin = LayoutInflater.from(context).inflate(R.layout.layout_text_pin, null)
            layout_text_pin.findViewById<TextView>(R.id.textView).text = text
            layout_text_pin.findViewById<TextView>(R.id.textView).setTextColor(textColor)
            val drawable = layout_text_pin.findViewById<AppCompatImageView>(R.id.pinImageView)
            // The pin drawable is tinted with pinColor, and the text sits on top of it.
            drawable.setImageDrawable(layout_text_pin.etDrawable(R.drawable.pin_final, pinColor))

            // The info card is shown only when an info icon is passed, and hidden otherwise.
            layout_text_pin.findViewById<CardView>(R.id.infoCardView).visible(infoIconDrawable != null)
            if(infoIconDrawable != null){
                layout_text_pin.findViewById<ImageView>(R.id.infoImageView).setImageDrawable(infoIconDrawable)
            }

            // Uses this class's own SymbolGenerator rather than the one in MapBoxMapFragment.
            return doHighlightImage(
                SymbolGenerator.generate(layout_text_pin)
            )
        }

        // Draws a gray glow around the non-transparent parts of the bitmap.
        fun doHighlightImage(src: Bitmap): Bitmap {
            // The output has the same size as src, so any glow that spreads past the edges is cut
            // off.
            val dest = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(dest)
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val ptBlur = Paint()
            // SOLID keeps the shape opaque and blurs only outward, by about 2 dp.
            ptBlur.maskFilter = BlurMaskFilter(2f.getDp(), BlurMaskFilter.Blur.SOLID)
            val offsetXY = IntArray(2)
            // offsetXY receives the shift needed to line the blurred alpha up with src. It is
            // usually negative, because the blur grows the mask.
            val bmAlpha = src.extractAlpha(ptBlur, offsetXY)
            val pt = Paint()
            pt.color = Color.GRAY
            canvas.drawBitmap(bmAlpha, offsetXY[0].toFloat(), offsetXY[1].toFloat(), pt)
            // The alpha mask is only needed for that one draw, so it is freed straight away.
            bmAlpha.recycle()
            // The original is drawn last, so it sits over the gray halo.
            canvas.drawBitmap(src, 0f, 0f, null)
            return dest
        }


        /**
         * Splits on single spaces only. Double spaces produce empty tokens, and an empty input
         * produces one empty token, and each of these is passed to getTypeByStr.
         */
        fun getContainersTypeFromStringValue( stringVal: String): ArrayList<ContainerType>{
            val result = ArrayList<ContainerType>()
            val split = stringVal.split(" ")
            split.forEach {
                result.add(ContainerType.getTypeByStr(it))
            }
            return result
        }

        // Draws one pie slice per container colour, clipped to the container pin shape.
        fun getContainerBitmap(containers: List<String>): Bitmap? {
            var sumOfValues = 0

            val containerValues = ArrayList<ContainerValue>()

            containers.forEach {
                val type = ContainerType.getTypeByStr(it)
                containerValues.add(
                    ContainerValue(type.getColor(), 1)
                )
            }
            val icon = appContext.getETBitmap(
                R.drawable.pin_container_final_2
            )
            // The canvas matches the pin icon's size so that maskingImage lines up pixel for
            // pixel.
            val result = Bitmap.createBitmap(
                icon.width,
                icon.height,
                Bitmap.Config.ARGB_8888
            )

            val c = Canvas(result)

            containerValues.forEach {
                sumOfValues += it.slice
            }

            val paint: Paint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.STROKE
                strokeWidth = 1f
                // This second assignment overrides STROKE, so the slices are filled and also
                // outlined with a 1 px stroke.
                style = Paint.Style.FILL_AND_STROKE
            }

            val x0 = 0f
            val y0 = 0f
            val x1 = result.width.toFloat()
            val y1 = result.height.toFloat()

            // In Canvas angles, 270 points straight up, and the slices run clockwise from there.
            var startAngle = 270f
            containerValues.forEach {
                paint.color = it.color
                // For example, three containers give sumOfValues 3, so each arc is 120 degrees,
                // starting at 270, 30 and 150.
                val arcSize: Float = 360f / sumOfValues * it.slice
                c.drawArc(x0, y0, x1, y1, startAngle, arcSize, true, paint)
                startAngle += arcSize
            }

            // An empty list paints nothing, so the cropped result is null.
            return cropBitmapTransparency(
                doHighlightImage(
                    maskingImage(result, icon)
                )
            )
        }

        // Trims transparent borders; returns null when the bitmap has no visible pixel.
        fun cropBitmapTransparency(sourceBitmap: Bitmap): Bitmap? {
            // The minimums start past the far edge and the maximums at -1. If no pixel is visible,
            // they stay crossed.
            var minX = sourceBitmap.width
            var minY = sourceBitmap.height
            var maxX = -1
            var maxY = -1
            for (y in 0 until sourceBitmap.height) {
                for (x in 0 until sourceBitmap.width) {
                    // Takes the top byte of the ARGB int, which is the alpha channel.
                    val alpha = sourceBitmap.getPixel(x, y) shr 24 and 255
                    if (alpha > 0) {
                        if (x < minX) minX = x
                        if (x > maxX) maxX = x
                        if (y < minY) minY = y
                        if (y > maxY) maxY = y
                    }
                }
            }
            // For example, if visible pixels fill x 2..5 and y 3..7, the result is a 4x5 bitmap
            // starting at (2,3). Every pixel is read with getPixel, so the cost grows with width
            // times height.
            return if (maxX < minX || maxY < minY) null else Bitmap.createBitmap(
                sourceBitmap,
                minX,
                minY,
                maxX - minX + 1,
                maxY - minY + 1
            )
        }

        object SymbolGenerator {
            /**
             * The view is not attached to a window, so it must be measured and laid out by hand
             * before it can be drawn.
             */
            internal fun generate(view: View): Bitmap {
                val measureSpec = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                )
                // UNSPECIFIED lets the view take its natural wrap-content size. A measured size of
                // zero would make createBitmap throw.
                view.measure(measureSpec, measureSpec)
                val measuredWidth = view.measuredWidth
                val measuredHeight = view.measuredHeight
                // Drawing before layout would draw the children at zero size.
                view.layout(0, 0, measuredWidth, measuredHeight)
                val r = Bitmap.createBitmap(
                    measuredWidth,
                    measuredHeight,
                    Bitmap.Config.ARGB_8888
                )
                // Clearing to transparent keeps areas the view does not paint see-through.
                r.eraseColor(Color.TRANSPARENT)
                val canvas = Canvas(r)
                view.draw(canvas)
                return r
            }
        }

        // Keeps only the parts of s covered by the opaque pixels of mask.
        private fun maskingImage(s: Bitmap, mask: Bitmap): Bitmap {
            // The result takes the mask's size. Any part of s outside it is clipped.
            val result = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)

            val resultCanvas = Canvas(result)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // DST_IN keeps the already drawn pixels of s only where the mask is opaque, and scales
            // them by the mask's alpha.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

            resultCanvas.drawBitmap(s, 0f, 0f, null)
            // The order matters: s must already be on the canvas before the mask is drawn over it.
            resultCanvas.drawBitmap(mask, 0f, 0f, paint)
            paint.xfermode = null

            return result
        }
    }

    /**
     * Holds one pie slice: its colour and its weight, relative to the sum of all weights.
     */
    data class ContainerValue(
        var color: Int,
        var slice: Int,
    )

}
