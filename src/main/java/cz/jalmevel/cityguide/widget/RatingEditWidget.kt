/*
 * Shows an editable star rating with an optional text field and reads the user's choice back from
 * the last bound view. bind stores the holder, so rating and description only read values after
 * bind has run; before that, rating is null.
 */
package cz.jalmevel.cityguide.widget

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class RatingEditWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_rating_edit
    /**
     * Holder from the most recent bind; both getters look up their views through it.
     */
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    var showTextInput = true

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder

        holder.itemView.apply {

            //Set 1star as minimal choice
            val ratingBar: SimpleRatingBar? = findViewById(R.id.ratingBar)
            // Any change below one star, including clearing the bar, is pushed back to exactly one
            // star.
            ratingBar?.setOnRatingBarChangeListener(SimpleRatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                if (rating < 1f) {
                    ratingBar.rating = 1f
                }
            })

            findViewById<TextInputLayout>(R.id.textTextInputLayout).visible(showTextInput)
        }


    }

    val rating: Int?
        get() {
            val holder = lastHolder
            val rootView = holder?.itemView

            val ratingBar = rootView?.findViewById<SimpleRatingBar>(R.id.ratingBar)

            // toInt truncates, so a bar showing 3.5 stars gives 3.
            return ratingBar?.rating?.toInt()
        }

    val description: String
        get() {
            val holder = lastHolder
            val rootView = holder?.itemView

            val descriptionText = rootView?.findViewById<TextInputEditText>(R.id.textInputEditText)

            return (if (holder != null && rootView != null && descriptionText != null) descriptionText.text else null).toString()
        }
}
