/*
 * Forms the shared base of the survey widgets: it holds the question element and the expanded
 * flag, and it renders the title. Subclasses call super.bind first to fill in the title and then
 * build their own answer views below it. setResult is left for each subclass to define.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.os.Build
import android.text.Html
import android.widget.TextView

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.model.Element
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/**
 * The single index serves as both the numeric id and the string key passed to MyDynamicWidget.
 */
abstract class SurvayBaseWidget(index: Int) : MyDynamicWidget<DynamicViewHolder>(index.toLong(), index.toString()) {
    var element: Element? = null
    var expanded = false
    abstract fun setResult(json: String)

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.titleTextView).apply {
            // The name is wrapped in bold tags and followed by the comment text, and a missing
            // part becomes empty. Both values go in as raw HTML, so any markup inside them is
            // rendered.
            val question = "<b>${element?.name ?: ""}</b> ${element?.commentText ?: ""}"
            // The flags overload of fromHtml exists only from API 24. Older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(question, Html.FROM_HTML_MODE_LEGACY)
            } else {
                text = Html.fromHtml(question)
            }
        }
    }
}
