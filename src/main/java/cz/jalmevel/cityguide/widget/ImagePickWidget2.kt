/*
 * Pick-image widget fed by the helper callback. It can also show a remote imageUrl and remove the
 * chosen image. In bind a picked Uri takes priority over imageUrl. The delete icon clears the Uri,
 * rebinds and then reports nulls to the delegate. refresh redraws only through the holder recorded
 * by the latest bind, so it does nothing before the first bind.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

import kotlinx.android.synthetic.main.widget_pick_image.view.*

class ImagePickWidget2(private val context: Context = getAppContext(), idString: String = "") : MyDynamicWidget<DynamicViewHolder>(-1L, idString), EternalImagePickerHelperCallback {
    override val viewLayoutId: Int = cz.jalmevel.et_kutils.R.layout.widget_pick_image
    /** Notified with the chosen image Uri and its string form, or with nulls when the image is removed. */
    var delegate: IImagePicker2Delegate? = null
    var imagePath: Uri? = null
    private var lastHolder: DynamicViewHolder? = null
    var fillColor: Int? = cz.jalmevel.et_kutils.R.color.gray_background
    var btnOnClick: View.OnClickListener? = null
    var showDelete: Boolean = false
    var imageUrl: String? = null


    override fun onImagesChosen(images: List<EternalPickerImages>) {
        var photoThumbnailPath = ""
        // The last image's resized Uri is kept. If that Uri is null, the delegate gets a null
        // imagePath and an empty string.
        images?.forEach { chosenImage ->
            imagePath = chosenImage.resizedImageUri
            photoThumbnailPath = chosenImage.resizedImageUri?.toString() ?: ""
        }

        delegate?.photoChanged(
            imagePath,
            photoThumbnailPath
        )

        refresh()
    }

    fun refresh() {
        lastHolder?.let { bind(it) }
    }

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        lastHolder = holder

        holder.itemView.let { view ->
            view.deleteImageView.visible(showDelete)

            // This clears the Uri first, then rebinds, then notifies, so the delegate is called
            // when the widget already shows no picked image.
            view.deleteImageView.setOnClickListener { imagePath = null;refresh();delegate?.photoChanged(null, null)}

            imagePath?.let {
                Glide.with(view.context)
                    .load(it)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(view.image)

                view.subtitleTextView.visibility = View.GONE
            } ?: run {
                Glide.with(view.context)
                    .load(imageUrl)
                    .into(view.image)

                // A null or blank imageUrl shows the hint and any other value hides it, but the
                // lines after this branch decide the final visibility.
                if (imageUrl.isNullOrBlank()) {
                    view.subtitleTextView.visibility = View.VISIBLE
                } else {
                    view.subtitleTextView.visibility = View.GONE
                }
            }

            view.btn.setOnClickListener(btnOnClick)

            // These lines run after the branch above and override its subtitle visibility. Button
            // and hint show only when a click listener is set and imageUrl is null, so a blank but
            // non-null imageUrl hides both.
            view.btn.visible(btnOnClick != null && imageUrl == null)
            view.subtitleTextView.visible(btnOnClick != null && imageUrl == null)

            view.contentFrameLayout.background = GradientDrawable().apply {
                fillColor?.let {
                    this.setColor(view.context.getETColor(it))
                }

                cornerRadius = 10f.dp
            }
        }
    }
}
