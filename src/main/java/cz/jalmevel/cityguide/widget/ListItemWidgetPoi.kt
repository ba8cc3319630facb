/*
 * Binds a list row that shows a title and a thumbnail. The thumbnail comes from the local icon
 * when one is set. Otherwise iconUrl goes through PreparatorUtils.getImageToLoadByGlide: a
 * non-null result is loaded by Glide while the progress bar is shown, and null leaves the
 * placeholder with the progress bar gone. The progress bar is passed to DefaultBitmapListener for
 * the load.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import cz.jalmevel.cityguide.DefaultBitmapListener
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ListItemWidgetPoi : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_listitem_poi

    var titleText: String = ""

    var icon: Icon? = null

    var iconTintColor: Int? = null

    var titleTextColor: Int? = null

    var iconUrl: String = ""

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bindDefault(holder)
        holder.itemView.run {
            findViewById<TextView>(R.id.textTitle).text = titleText

            // A null titleTextColor leaves the title in whatever colour the view already has.
            titleTextColor?.let {
                findViewById<TextView>(R.id.textTitle).setTextColor(it)
            }

            // A set icon wins over iconUrl, which is then ignored.
            if (icon != null) {
                findViewById<AppCompatImageView>(R.id.imageThumb).run {
                    setImageDrawable(icon!!.getDrawable())
                }
            } else {
                val imageLoader = PreparatorUtils.getImageToLoadByGlide(iconUrl)
                findViewById<ProgressBar>(R.id.progressBar).visibility =
                    if (imageLoader != null) View.VISIBLE else View.GONE
                if (imageLoader == null) {
                    findViewById<AppCompatImageView>(R.id.imageThumb)
                        .setImageResource(cz.jalmevel.et_kutils.R.drawable.placeholder)
                }
                imageLoader?.let {
                    // Loading with the application context ties the request to the application,
                    // not to the screen holding the row; the bitmap is centre-cropped first and
                    // then given corners rounded by getDp(10).
                    Glide.with(appContext).asBitmap().load(it)
                        .transform(CenterCrop(), RoundedCorners(getDp(10))).run {
                            // All loaded data is kept in the disk cache while the memory cache is
                            // skipped, so each bind reads the image again rather than taking it
                            // from memory.
                            diskCacheStrategy(DiskCacheStrategy.ALL)
                            skipMemoryCache(true)
                            placeholder(cz.jalmevel.et_kutils.R.drawable.placeholder)
                            error(cz.jalmevel.et_kutils.R.drawable.placeholder)
                            listener(
                                DefaultBitmapListener.instance(findViewById(R.id.progressBar))
                            )
                            into(findViewById<AppCompatImageView>(R.id.imageThumb))
                        }
                }
            }

            findViewById<ConstraintLayout>(R.id.container)
        }
    }
}
