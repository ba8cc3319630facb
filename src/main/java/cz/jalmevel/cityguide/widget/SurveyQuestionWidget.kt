/*
 * Shows one survey question as a collapsible group of radio buttons and saves the chosen answer
 * per item. When itemGuid is set, bind first reloads selectedAnswer from CityguidePrefs, so the
 * stored choice overrides the field. It then rebuilds the buttons, tints them with a
 * checked/unchecked color list and sets the arrow and group visibility from expanded. Checking a
 * button saves its text under the question for itemGuid. Tapping the title flips expanded and
 * animates the group.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.CompoundButtonCompat

import cz.jalmevel.cityguide.QuestionWithAnswers
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class SurveyQuestionWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int
        get() = R.layout.widget_survey_question
    /**
     * When false, the buttons are disabled and both tint states use the same gray.
     */
    var isEnable: Boolean = true
    var expanded = false
    var selectedAnswer: String? = null
    var tintColor: Int? = null
    var questionWitAnswers: QuestionWithAnswers? = null
    /**
     * Without itemGuid, nothing is loaded from or saved to CityguidePrefs.
     */
    var itemGuid: Long? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val answers = questionWitAnswers
        itemGuid?.let {
            // The stored survey is looked up by item, and the answer by the question text as key.
            val survay = CityguidePrefs.getSurveyForGuid(it)
            selectedAnswer = survay?.get(answers?.question)
        }

        holder.itemView.findViewById<TextView>(R.id.titleTextView).text = answers?.question
        tintColor?.let {
            holder.itemView.findViewById<TextView>(R.id.titleTextView).setTextColor(it)
        }

        // Buttons are recreated on every bind, so old ones must go or they would pile up in a
        // recycled holder.
        holder.itemView.findViewById<RadioGroup>(R.id.itemsRadioGroup).removeAllViews()
//Define the attributes for each state in an array:
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
//create our colors for each state in the same order as above:
        val colors = if (isEnable) {
            // When enabled but tintColor is null, colors is null, so csl is null and the buttons
            // get a null tint list.
            tintColor?.let {
                intArrayOf(
                    getAppContext().getThemeColor(R.attr.gray_darker),
                    it
                )
            }
        } else {
            intArrayOf(
                getAppContext().getThemeColor(R.attr.gray_darker),
                getAppContext().getThemeColor(R.attr.gray_darker)
            )
        }

//finally use the created color state list
        val csl = colors?.let { ColorStateList(states, it) }
        answers?.answers?.forEach {
            val rb = RadioButton(holder.itemView.findViewById<RadioGroup>(R.id.itemsRadioGroup).context)
            rb.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            CompoundButtonCompat.setButtonTintList(rb, csl)
            rb.text = it
            rb.isEnabled = isEnable
            // The listener is attached before isChecked is set. Restoring the stored answer
            // therefore fires it and saves the same answer again when itemGuid is set.
            rb.setOnCheckedChangeListener { button, checked ->
                if (checked) {
                    itemGuid?.let { guid ->
                        selectedAnswer = button?.text.toString()
                        CityguidePrefs.addSurvayForGuid(guid, questionWitAnswers?.question ?: "", button.text.toString())
                    }

                }
            }
            // The button joins the group before it is checked, so the group keeps one button
            // checked at a time.
            holder.itemView.findViewById<RadioGroup>(R.id.itemsRadioGroup).addView(rb)
            rb.isChecked = it == selectedAnswer
        }


        // On bind, visibility is set directly without animation to match the stored expanded
        // state.
        if (expanded) {
            // The up arrow takes tintColor, while the down arrow below is left untinted.
            holder.itemView.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getAppContext().getETDrawable(R.drawable.ic_arrow_up, tintColor))
            holder.itemView.findViewById<RadioGroup>(R.id.itemsRadioGroup).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getAppContext().getETDrawable(R.drawable.ic_arrow_down))
            holder.itemView.findViewById<RadioGroup>(R.id.itemsRadioGroup).visibility = View.GONE
        }
        holder.itemView.findViewById<LinearLayout>(R.id.titleLinearLayout).setOnClickListener {
            // The state is kept on the widget so the next bind shows the same expanded or
            // collapsed form.
            expanded = !expanded
            if (expanded) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getAppContext().getETDrawable(R.drawable.ic_arrow_up, tintColor))
                holder.itemView.findViewById<RadioGroup>(R.id.itemsRadioGroup).expand()
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageDrawable(getAppContext().getETDrawable(R.drawable.ic_arrow_down))
                holder.itemView.findViewById<RadioGroup>(R.id.itemsRadioGroup).collapse()
            }
        }
    }
}
