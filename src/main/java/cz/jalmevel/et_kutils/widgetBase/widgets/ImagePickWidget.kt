/*
 * Shows a chosen or remote image inside a rounded, filled frame and lets the user pick or delete
 * it. Picker results arrive through onImagesChosen, which stores the local path, tells the
 * delegate and rebinds; the delete icon clears the path in the same way. bind remembers its holder
 * so refresh can redraw later, and a non-null imagePath takes precedence over imageUrl.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View

import com.bumptech.glide.Glide

import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

import kotlinx.android.synthetic.main.widget_pick_image.view.*

class ImagePickWidget(
    private val context: Context = getAppContext(),
    idString: String = ""
): MyDynamicWidget<DynamicViewHolder>(-1, idString),
    EternalImagePickerHelperCallback {
    override val viewLayoutId: Int get() = R.layout.widget_pick_image

    var delegate: IImagePickerDelegate? = null
    var imageUrl: String? = null
    var imagePath: String? = null
    var showDelete: Boolean = false
    var btnOnClick: View.OnClickListener? = null
    // Set on each bind; until the first bind, refresh does nothing.
    private var lastHolder: DynamicViewHolder? = null
    // A color resource id, resolved on each bind; null leaves the frame without a fill color.
    var fillColor: Int? = R.color.gray_background

    override fun onImagesChosen(images: List<EternalPickerImages>) {
        // The last chosen image wins
        var uri = ""
        images?.forEach {
            imagePath = it.resizedImageUri?.toString()
            uri = it.resizedImageUri?.toString() ?: ""
        }
        delegate?.photoChanged(
            imagePath,
            uri
        )
        refresh()
    }

    fun refresh() {
        lastHolder?.let {
            bind(it)
        }

    }

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        lastHolder = holder
        holder.itemView.apply {
            deleteImageView.visible(showDelete)
            deleteImageView.setOnClickListener {
                // Only the local path is cleared, so a set imageUrl is loaded again by the
                // refresh.
                imagePath = null
                refresh()
                delegate?.photoChanged(
                     null,
                        null
                )
            }

            imagePath?.let {
                Glide.with(context).load(it).into(image)
                subtitleTextView.visibility = View.GONE
            } ?: run {
                Glide.with(context).load(imageUrl).into(image)
                // The subtitle is shown here only when there is no remote image to display.
                if (imageUrl.isNullOrBlank()) {
                    subtitleTextView.visibility = View.VISIBLE
                }
                else {
                    subtitleTextView.visibility = View.GONE
                }
            }

            btn.setOnClickListener(btnOnClick)
            btn.visible(btnOnClick != null && imageUrl == null)
            subtitleTextView.visible(btnOnClick != null && imageUrl == null)


            val backgroundDrawable = GradientDrawable().apply {
                fillColor?.let {
                    setColor(context.getETColor(it))
                }
                // Rounds the frame corners by 10, converted through getDp.
                cornerRadius = getDp(10f)
            }
            contentFrameLayout.background = backgroundDrawable
        }
    }
}
