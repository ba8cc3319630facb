/*
 * Dynamic widget that lets the user pick a photo through the multipicker callback and shows it in
 * a rounded, tinted frame. The picker result arrives in onImagesChosen, which stores the path,
 * notifies the delegate and redraws through the holder that the last bind recorded. bind must
 * therefore run once before refresh does anything. Opening the picker is left to btnOnClick.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_pick_image.view.*

class ImagePickWidget(private val context: Context = getAppContext()) : MyNoIdDynamicWidget<DynamicViewHolder>(), ImagePickerCallback {
    override val viewLayoutId: Int = R.layout.widget_pick_image
    /** Notified with the original and thumbnail path of the chosen photo. */
    var delegate: IImagePickerDelegate? = null
    var imagePath: String? = null
    // Set by each bind so that refresh can redraw outside the adapter; it stays null until the
    // first bind.
    private var lastHolder: DynamicViewHolder? = null
    var fillColor: Int? = R.color.gray_background
    var btnOnClick: View.OnClickListener? = null


    // Shows one fixed short toast whatever errorText holds, and leaves the widget state unchanged.
    override fun onError(errorText: String?) {
        Toast.makeText(
            context,
            "Došlo k chybě při výběru fotografie. Opakujte prosím akci a případně kontaktujte vývojáře aplikace.",
            Toast.LENGTH_SHORT
        )
            .show()
    }

    override fun onImagesChosen(images: List<ChosenImage>?) {
        var photoThumbnailPath: String? = ""
        // With several images the last one wins for both paths. With a null list the delegate
        // still gets the previous imagePath and an empty thumbnail path.
        images?.forEach { chosenImage ->
            imagePath = chosenImage.originalPath
            photoThumbnailPath = chosenImage.thumbnailPath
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
            imagePath?.let {
                Glide.with(view.context)
                    .load(it)
                    .into(view.image)

                view.subtitleTextView.visibility = View.GONE
            } ?: run {
                view.subtitleTextView.visibility = View.VISIBLE
            }

            view.btn.setOnClickListener(btnOnClick)

            view.contentFrameLayout.background = GradientDrawable().apply {
                // A null fillColor leaves the shape without a set colour, so only the 10 dp corner
                // radius applies.
                fillColor?.let {
                    this.setColor(view.context.getETColor(it))
                }

                cornerRadius = 10f.dp
            }
        }
    }
}
