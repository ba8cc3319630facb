/*
 * Builds a read-only summary card for one survey question and its answer. bind shows the title and
 * then joins the answer's choices, checked other text, quoted free text and numeric rating into
 * one newline-separated string. That string decides which view appears. The RatingBar is shown for
 * rating-type questions and the answers text for other types, or an info line when nothing was
 * answered. The info line's wording and color depend on isRequiredAndFilled. Taps on the card go
 * to the inherited onClickListener.
 */
package cz.jalmevel.cityguide.widget

import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.tickets.Question
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class Survey2SumaryWidget(id: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, id) {
    override val viewLayoutId: Int
        get() = R.layout.widget_survey2_sumary

    var withIcon = true
    var question: Question?= null
    var answer: Survey2AnswerData? = null
    var isRequiredAndFilled= false

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        // The listener comes from the base widget, so the whole card reacts to taps.
        holder.itemView.findViewById<CardView>(R.id.cardView).setOnClickListener(onClickListener)
        val iv = holder.itemView.findViewById<AppCompatImageView>(R.id.iconImageView)
        iv.visible(withIcon)

        // An asterisk is appended only when isRequired is exactly true.
        holder.itemView.findViewById<TextView>(R.id.questionTextView).text = question?.title + (if (question?.isRequired == true) "*" else "")
        // A newline is added only when txt already holds text, so there is no leading break. For
        // example, choices A and B with number 3 give "- A\n- B\n- 3".
        var txt: String = ""
        answer?.let {
            it.choices?.forEach { item ->
                if (txt.isNotBlank()) {
                    txt += "\n"
                }
                txt += "- " + item
            }
        }
        answer?.let {
            // The other text counts only when it is present and otherTextChecked is true.
            if (it.otherText != null && it.otherTextChecked == true) {
                if (txt.isNotBlank()) {
                    txt += "\n"
                }
                txt += "- ${it.otherText}"
            }
        }
        answer?.let {
            // Free text is wrapped in quotes to set it apart from the dash-prefixed choices.
            if (it.text != null && it.text?.isNotBlank() == true) {
                if (txt.isNotBlank()) {
                    txt += "\n"
                }
                txt += "\"${it.text}\""
            }
        }
        answer?.let {
            // A number also sets up the RatingBar: a step of 0.5 when halfValue is true, otherwise
            // 1, and maxRating stars or 5 by default. It is appended to txt as well, which makes
            // txt non-blank and lets the bar show.
            it.number?.let { number ->
                if (question?.halfValue == true) {
                    (holder.itemView.findViewById<RatingBar>(R.id.ratingBar))?.stepSize = 0.5f
                } else {
                    (holder.itemView.findViewById<RatingBar>(R.id.ratingBar))?.stepSize = 1f
                }
                (holder.itemView.findViewById<RatingBar>(R.id.ratingBar))?.numStars = question?.maxRating ?: 5
                (holder.itemView.findViewById<RatingBar>(R.id.ratingBar))?.rating = number
                if (txt.isNotBlank()) {
                    txt += "\n"
                }
                txt += "- ${number}"
            }
        }
        // Only one of the bar, the answers text or the info line is visible, chosen by question
        // type and by whether txt is blank.
        holder.itemView.findViewById<RatingBar>(R.id.ratingBar)?.visible(question?.questionType == "rating" && txt.isNotBlank())
        holder.itemView.findViewById<TextView>(R.id.andswersTextView)?.visible(question?.questionType != "rating" && txt.isNotBlank())
        holder.itemView.findViewById<TextView>(R.id.infoTextView)?.visible(txt.isBlank())
        // The info text and color are set even when the line is hidden. A false flag selects the
        // required-and-unfilled message in red.
        if (!isRequiredAndFilled) {
            holder.itemView.findViewById<TextView>(R.id.infoTextView).text = "Tato otázka je nevyplněná a povinná."
            holder.itemView.findViewById<TextView>(R.id.infoTextView).setTextColor(getAppContext().getThemeColor(R.color.rotherRed))
        } else {
            holder.itemView.findViewById<TextView>(R.id.infoTextView).text = "Nevyplněná otázka."
            holder.itemView.findViewById<TextView>(R.id.infoTextView).setTextColor(getAppContext().getThemeColor(R.attr.gray_darker))
        }
        // The text is assigned even when hidden, so a recycled view holds no stale answers.
        holder.itemView.findViewById<TextView>(R.id.andswersTextView).text = txt
    }
}
